/*
 * A single Application object, stored in a static field during onCreate, that the screens reach
 * through getInstance. It keeps credentials and the career code in the dst_preferences file and
 * builds one Retrofit DstService lazily, returning each enqueued call so callers can cancel it. It
 * opens a new BaseHelper for each database call and closes it before returning, and it holds the
 * shared UI helpers. Subjects and evaluations are keyed by name, so the database methods match
 * rows on Nombre and EstaEn rather than on numeric ids.
 */
package com.gmail.gmaniliapp.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.BaseHelper;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.dst.models.DstCredentials;
import com.gmail.gmaniliapp.dst.models.DstPersonalData;
import com.gmail.gmaniliapp.dst.DstService;
import com.gmail.gmaniliapp.dst.models.AuthRequest;
import com.gmail.gmaniliapp.dst.selector.DstAcademicRecordsSelector;
import com.gmail.gmaniliapp.dst.selector.DstAuthResponseSelector;
import com.gmail.gmaniliapp.dst.selector.DstEnrollmentDataSelector;
import com.gmail.gmaniliapp.dst.selector.DstPersonalDataSelector;
import com.gmail.gmaniliapp.utils.network.OkHttpManager;
import com.gmail.gmaniliapp.utils.network.RetrofitManager;
import androidx.core.content.ContextCompat;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.List;

/**
 * The application: one instance, reached through getInstance, that the screens use for the
 * stored credentials and personal data, the requests to the DST servers, the subjects and
 * evaluations of the database, and the common snackbars, keyboard and sharing actions.
 */
public class App extends Application {

    /**
     * Set once in onCreate and never cleared; it lets code without a Context reach the
     * Application.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate; anything that calls getInstance before this point gets
        // null.
        instance = this;
    }

    // ---- preferences: credentials, login skipped, personal data ----

    private SharedPreferences getDstPreferences() {
        // Every preference helper below goes through this one file name, so they all share one set
        // of keys.
        return getSharedPreferences("dst_preferences", Context.MODE_PRIVATE);
    }

    public boolean hasCredentials() {
        SharedPreferences prefs = getDstPreferences();
        // Both keys must exist; a pair with one key missing counts as no credentials.
        return prefs.contains("usb_id") && prefs.contains("password");
    }

    public DstCredentials getCredentials() {
        SharedPreferences prefs = getDstPreferences();
        // A missing key reads as null here; hasCredentials tells whether both are stored.
        return new DstCredentials(prefs.getString("usb_id", null), prefs.getString("password", null));
    }

    public void saveCredentials(String usbId, String password) {
        // apply writes to disk in the background, but later reads through getSharedPreferences see
        // the new values at once.
        getDstPreferences().edit().putString("usb_id", usbId).putString("password", password).apply();
    }

    public boolean hasSkippedLogin() {
        return getDstPreferences().getBoolean("skippedLogin", false);
    }

    /**
     * Logout: removes the stored credentials; true once they are gone.
     */
    public boolean logout() {
        // commit, unlike apply, writes synchronously and returns whether the write reached
        // storage, which becomes the result.
        return getDstPreferences().edit().remove("usb_id").remove("password").commit();
    }

    public void savePersonalData(DstPersonalData personalData) {
        // Only the career code is kept; loadPersonalData reads the same key back.
        getDstPreferences().edit().putInt("career_code", personalData.getCareerCode()).apply();
    }

    /**
     * The stored personal data; its career code is -1 when none is stored.
     */
    public DstPersonalData loadPersonalData() {
        return new DstPersonalData(getDstPreferences().getInt("career_code", -1));
    }

    // ---- DST requests ----

    private DstService dstService;

    /**
     * One service for both DST hosts, on the shared OkHttp client (its cookies hold the sessions);
     * callbacks run on the main thread.
     */
    private DstService getDstService() {
        // Built on first use and then reused. The base URL only fills Retrofit's required base,
        // because every DstService method gives either an absolute URL or a @Url argument.
        if (dstService == null) {
            dstService = RetrofitManager.getInstance().getBuilder()
                    .baseUrl("https://expediente.dii.usb.ve/")
                    .client(OkHttpManager.getInstance().getBuilder().build())
                    .callbackExecutor(ContextCompat.getMainExecutor(this))
                    .build()
                    .create(DstService.class);
        }
        return dstService;
    }

    /**
     * Sends the login form to the request's url; the returned call can be cancelled.
     */
    public Call<DstAuthResponseSelector> requestAuth(AuthRequest request, Callback<DstAuthResponseSelector> callback) {
        // The url comes from the request, so this one method can log in at either host.
        Call<DstAuthResponseSelector> call = getDstService().login(request.getUrl(), request.getUsbId(), request.getPassword());
        // enqueue runs the request in the background; the callback then fires on the main executor
        // set in getDstService.
        call.enqueue(callback);
        return call;
    }

    public Call<DstAcademicRecordsSelector> requestAcademicRecords(Callback<DstAcademicRecordsSelector> callback) {
        // The page is converted into DstAcademicRecordsSelector before the callback runs, so a
        // page that fails to parse reaches the callback's onFailure instead of onResponse.
        Call<DstAcademicRecordsSelector> call = getDstService().getAcademicRecords();
        call.enqueue(callback);
        return call;
    }

    public Call<DstPersonalDataSelector> getPersonalData(Callback<DstPersonalDataSelector> callback) {
        Call<DstPersonalDataSelector> call = getDstService().getPersonalData();
        call.enqueue(callback);
        return call;
    }

    public Call<DstEnrollmentDataSelector> fetchEnrollmentData(Callback<DstEnrollmentDataSelector> callback) {
        Call<DstEnrollmentDataSelector> call = getDstService().getEnrollmentData();
        call.enqueue(callback);
        return call;
    }

    /**
     * The enrollment proof as a PDF body.
     */
    public Call<ResponseBody> fetchEnrollmentProof(Callback<ResponseBody> callback) {
        // The body streams from the open connection, so whoever handles the callback has to read
        // or close it.
        Call<ResponseBody> call = getDstService().getEnrollmentProof();
        call.enqueue(callback);
        return call;
    }

    // ---- subjects and evaluations (materia_eval / evaluacion) ----

    public long insertSubject(Subject subject) {
        ContentValues values = new ContentValues();
        values.put("Nombre", subject.getName());
        BaseHelper helper = new BaseHelper(this);
        // insert returns the new row id, or -1 when SQLite refuses the row; the helper is closed
        // before the id is returned.
        long id = helper.getWritableDatabase().insert("materia_eval", null, values);
        helper.close();
        return id;
    }

    /**
     * Deletes the subject together with its evaluations.
     */
    public int deleteSubject(Subject subject) {
        BaseHelper helper = new BaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The evaluations go first, matched by their EstaEn subject name; the count returned
        // covers only deleted subject rows.
        db.delete("evaluacion", "EstaEn = ?", new String[]{subject.getName()});
        int deleted = db.delete("materia_eval", "Nombre = ?", new String[]{subject.getName()});
        helper.close();
        return deleted;
    }

    /**
     * Renames the subject; its evaluations follow the new name.
     */
    public long updateSubject(Subject subject, String oldName) {
        ContentValues values = new ContentValues();
        values.put("Nombre", subject.getName());
        ContentValues evaluationValues = new ContentValues();
        evaluationValues.put("EstaEn", subject.getName());
        BaseHelper helper = new BaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Both tables are matched on oldName. The count returned is of renamed subject rows only,
        // not of evaluations that moved with them.
        long updated = db.update("materia_eval", values, "Nombre = ?", new String[]{oldName});
        db.update("evaluacion", evaluationValues, "EstaEn = ?", new String[]{oldName});
        helper.close();
        return updated;
    }

    public boolean isSubjectTableEmpty() {
        // recordExists only checks for a first row, so a single subject makes the table non-empty.
        return !recordExists("select Nombre from materia_eval");
    }

    /**
     * False, with the error on til_name, when another subject already has this name.
     */
    public boolean validateSubjectName(Subject subject, String oldName, View view) {
        TextInputLayout textInputLayout = view.findViewById(R.id.til_name);
        // Keeping the old name always passes, so editing a subject without renaming it never
        // clashes with its own row. For a new subject, any oldName that differs works, for example
        // null: equals(null) is false, so the lookup runs.
        if (!subject.getName().equals(oldName)
                && recordExists("select Nombre from materia_eval where Nombre = ?", subject.getName())) {
            textInputLayout.setError(getString(R.string.subject_exists));
            return false;
        }
        // Turning the error off also hides an error shown by an earlier failed check.
        textInputLayout.setErrorEnabled(false);
        return true;
    }

    public long insertEvaluation(Evaluation evaluation) {
        ContentValues values = evaluationValues(evaluation);
        // evaluationValues holds only the editable columns; the subject name is added here for the
        // insert.
        values.put("EstaEn", evaluation.getSubject());
        BaseHelper helper = new BaseHelper(this);
        long id = helper.getWritableDatabase().insert("evaluacion", null, values);
        helper.close();
        return id;
    }

    /**
     * -1 as soon as one evaluation can't be stored, otherwise the number stored.
     */
    public long insertEvaluations(List<Evaluation> evaluations) {
        long inserted = 0;
        for (Evaluation evaluation : evaluations) {
            // Stops at the first failure and leaves earlier inserts in place: with three
            // evaluations where the second fails, the first stays stored and -1 is returned.
            if (insertEvaluation(evaluation) < 0) return -1;
            inserted++;
        }
        return inserted;
    }

    public long updateEvaluation(Evaluation evaluation, String oldName) {
        // The row is found by oldName and the subject, then given all four editable columns, so a
        // rename and changed values go in one update.
        return updateEvaluationRow(evaluationValues(evaluation), oldName, evaluation.getSubject());
    }

    /**
     * Stores the opposite of the evaluation's evaluated state.
     */
    public long updateEvaluatedState(Evaluation evaluation) {
        ContentValues values = new ContentValues();
        // Writes the negation of the object's flag, which this method leaves unchanged; calling it
        // twice on the same object writes the same value both times.
        values.put("Evaluada", !evaluation.getEvaluated());
        return updateEvaluationRow(values, evaluation.getName(), evaluation.getSubject());
    }

    public int deleteEvaluation(Evaluation evaluation) {
        BaseHelper helper = new BaseHelper(this);
        // A name alone can repeat across subjects, so the subject name narrows the match to one
        // evaluation.
        int deleted = helper.getWritableDatabase().delete("evaluacion", "Nombre = ? and EstaEn = ?",
                new String[]{evaluation.getName(), evaluation.getSubject()});
        helper.close();
        return deleted;
    }

    /**
     * False, with the error on til_name, when another evaluation of the same subject has this name.
     */
    public boolean validateEvaluationName(Evaluation evaluation, String oldName, View view) {
        TextInputLayout textInputLayout = view.findViewById(R.id.til_name);
        // Same rule as validateSubjectName, but names only need to be unique within one subject,
        // matching the key used by deleteEvaluation and updateEvaluationRow.
        if (!evaluation.getName().equals(oldName)
                && recordExists("select Nombre from evaluacion where Nombre = ? and EstaEn = ?",
                evaluation.getName(), evaluation.getSubject())) {
            textInputLayout.setError(getString(R.string.evaluation_exists));
            return false;
        }
        textInputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Sum of the grades of the subject's evaluated evaluations.
     */
    public float getTotalGrade(String subjectName) {
        return sumEvaluated("Nota", subjectName);
    }

    /**
     * Sum of the weighings of the subject's evaluated evaluations.
     */
    public float getTotalWeighing(String subjectName) {
        return sumEvaluated("Ponderacion", subjectName);
    }

    /**
     * 1 to 5: the last range of AppLocale.gradeRanges ("lower-upper") whose lower bound the grade
     * reaches.
     */
    public int getScoreCategory(float grade) {
        // Starts at 1, so a grade below every lower bound still gets category 1. The loop never
        // stops early: with lower bounds 0, 10 and 15 and a grade of 12, ranges 1 and 2 match and
        // the result is 2.
        int category = 1;
        for (int i = 0; i < AppLocale.gradeRanges.length; i++) {
            if (grade >= Float.parseFloat(AppLocale.gradeRanges[i].split("-")[0])) category = i + 1;
        }
        return category;
    }

    private ContentValues evaluationValues(Evaluation evaluation) {
        ContentValues values = new ContentValues();
        values.put("Nombre", evaluation.getName());
        values.put("Nota", evaluation.getGrade());
        values.put("Ponderacion", evaluation.getWeighing());
        // SQLite stores the boolean as 1 or 0, which is why sumEvaluated filters with Evaluada >
        // 0.
        values.put("Evaluada", evaluation.getEvaluated());
        return values;
    }

    private long updateEvaluationRow(ContentValues values, String name, String subjectName) {
        BaseHelper helper = new BaseHelper(this);
        long updated = helper.getWritableDatabase().update("evaluacion", values,
                "Nombre = ? and EstaEn = ?", new String[]{name, subjectName});
        helper.close();
        return updated;
    }

    private float sumEvaluated(String column, String subjectName) {
        BaseHelper helper = new BaseHelper(this);
        // The column name goes into the SQL text because only values can be bound; both callers
        // pass a fixed column, and the subject name is bound.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select sum(" + column + ") from evaluacion where EstaEn = ? and Evaluada > 0",
                new String[]{subjectName});
        // SUM over no matching rows still returns one row holding NULL, which getFloat reads as 0.
        // So a subject with nothing evaluated sums to 0, while evaluated grades of 15 and 20 sum
        // to 35.
        float sum = cursor.moveToFirst() ? cursor.getFloat(0) : 0;
        cursor.close();
        helper.close();
        return sum;
    }

    // ---- records (quarters / subjects) ----

    /**
     * Whether another quarter with this name is stored; a quarter keeping originalName is none.
     */
    public boolean quarterExists(DstQuarter quarter, String originalName) {
        // A quarter that keeps its original name is never a clash with itself, and no query runs.
        if (quarter.getName().equals(originalName)) return false;
        return recordExists("select name from quarters where name = ?", quarter.getName());
    }

    public boolean subjectExists(DstSubject subject, String quarterName) {
        // The same code may exist in other quarters; only rows whose quarter_id equals quarterName
        // are checked.
        return recordExists("select code from subjects where code = ? and quarter_id = ?",
                subject.getCode(), quarterName);
    }

    private boolean recordExists(String query, String... args) {
        BaseHelper helper = new BaseHelper(this);
        Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);
        // moveToFirst is true only when the query returned a row, so no column values are ever
        // read.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        helper.close();
        return exists;
    }

    // ---- user interface: snackbars, keyboard, share, privacy policy, cache ----

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarWithAction(View view, String message, String actionText,
                                       View.OnClickListener listener) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(actionText, listener).show();
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the focused view's window token; with nothing focused, the call is
            // skipped.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Offers the app's store link to the apps that can send text.
     */
    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is built from the package name, so it always names this installed
        // package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message,
                activity.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // createChooser shows the app picker each time instead of letting a default app take the
        // share.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public void showPrivacyPolicy(Activity activity) {
        // A null positive listener means the button only dismisses the dialog.
        new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
                .setTitle(activity.getString(R.string.privacy_policy))
                .setMessage(activity.getString(R.string.privacy_policy_text, activity.getString(R.string.app_name)))
                .setPositiveButton(activity.getString(R.string.accept), null)
                .show();
    }

    /**
     * Deletes what lives in the app's data directory: its databases, shared preferences, files and
     * cache.
     */
    public void clearAppData(Context context) {
        // databaseList names every database of this context, and deleteDatabase removes each
        // together with its journal files.
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        // No Context method returns the shared_prefs folder, so its path is built from the data
        // directory; listFiles gives null when the folder is missing.
        File[] preferences = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (preferences != null) {
            for (File file : preferences) {
                // Cleared first, so that instances already loaded forget their values too.
                context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                file.delete();
            }
        }
        // deleteDir removes filesDir and cacheDir themselves as well as their contents.
        deleteDir(context.getFilesDir());
        deleteDir(context.getCacheDir());
    }

    private static void deleteDir(File dir) {
        // listFiles is null for a plain file, so a file is just deleted; children go first because
        // delete fails on a directory that still has entries.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
