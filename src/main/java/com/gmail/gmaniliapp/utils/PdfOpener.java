/*
 * Background task that streams an OkHttp response body into a PDF file, then opens that file in a
 * viewer app. doInBackground copies the bytes to one fixed file in the app's external files
 * directory and returns it, or null on failure. onPostExecute runs on the main thread, wraps the
 * file in a FileProvider content URI and starts a view intent. The activity is held only weakly,
 * so a finished activity is not kept alive. If the activity is gone, nothing is written or shown.
 * Each run overwrites the same file.
 */
package com.gmail.gmaniliapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.gmail.gmaniliapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public class PdfOpener extends AsyncTask<ResponseBody, Void, File> {

    /**
     * Read again in each phase, because the activity may be destroyed between the background work
     * and the main-thread step.
     */
    private final WeakReference<Activity> activityRef;

    public PdfOpener(final Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }

    private File writeResponseToFile(final ResponseBody body) {
        try {
            Activity activity = activityRef.get();
            if (activity == null) {
                // Nobody else will read the body, so it is closed here before giving up.
                body.close();
                return null;
            }
            // The file name never changes, so each download replaces the previous one.
            File file = new File(activity.getExternalFilesDir(null) + File.separator + "comprobante.pdf");
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in 4096-byte chunks until read returns -1. A 10000-byte body takes reads
                // of 4096, 4096 and 1808 bytes, then -1.
                byte[] buffer = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
                return file.getAbsoluteFile();
            } catch (IOException ignore) {
                return null;
            } finally {
                // Nested finally blocks make sure the output stream is still closed even if
                // closing the input stream throws.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        } catch (IOException ignore) {
            return null;
        }
    }

    @Override
    protected File doInBackground(ResponseBody... responseBodies) {
        // Only the first body passed to execute is written; any others are ignored.
        return (responseBodies != null && responseBodies[0] != null) ? writeResponseToFile(responseBodies[0]) : null;
    }

    @Override
    protected void onPostExecute(File file) {
        final Activity activity = activityRef.get();

        if (file != null && activity != null) {
            // FileProvider requires this authority, the package name plus ".provider", to match
            // the provider the app declares.
            Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            // Grants one specific viewer package read access up front, while the flag on the
            // intent grants it to whichever app handles the intent.
            activity.grantUriPermission("com.google.android.apps.docs",  uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW, uri);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                // No app on the device opens PDF files.
                App.getInstance().showSnackbar(activity.findViewById(android.R.id.content),
                        activity.getString(R.string.no_pdf_viewer));
            }
        }
    }
}
