/*
 * Drives fingerprint authentication for a password screen and shows its progress through one
 * fingerprint icon and one status text found in the given root view. The caller builds it with a
 * mode, calls start with a FingerprintManager and crypto object, and may call cancel through the
 * shared CancellationSignal to stop the scan. Errors and failed matches show a red error state for
 * 1500 ms and then switch back to the prompt. A successful match either opens MainActivity or
 * saves fingerprint as the password type, depending on the mode.
 */
package app.fingerprint.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.data_security.activities.CreatePasswordActivity;
import com.gmail.gmaniliapp.settings.data_security.activities.InputPasswordActivity;
import com.gmail.gmaniliapp.ui.activities.MainActivity;

import androidx.core.content.ContextCompat;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
   private final Context context;
   private final ImageView icon;
   private final TextView statusText;
   private final CancellationSignal cancelSignal;
   /**
    * Only the exact strings "input" and "create" lead to an action on success; any other mode just
    * shows the success styling.
    */
   private final String mode;

   public FingerprintAuthCallback(Context context, View rootView, String mode) {
      this.context = context;
      this.mode = mode;
      this.icon = rootView.findViewById(R.id.iv_fingerprint);
      this.statusText = rootView.findViewById(R.id.tv_fingerprint);
      this.cancelSignal = new CancellationSignal();
   }

   /**
    * Stops a scan that start began, because start passes this same signal to authenticate.
    */
   public void cancel() {
      if (cancelSignal != null) cancelSignal.cancel();
   }

   public void start(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
      // Without the USE_FINGERPRINT permission no scan starts and no callback will ever fire, so
      // the icon keeps whatever state it had.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
         return;
      }
      // Flags are 0, and a null handler makes the framework deliver the callbacks on the main
      // thread's looper.
      fingerprintManager.authenticate(cryptoObject, cancelSignal, 0, this, null);
   }

   @Override
   public void onAuthenticationError(int errMsgId, CharSequence errString) {
      Handler handler = new Handler();
      // Restores the neutral prompt look; it runs 1500 ms after the error look is applied.
      Runnable goBackRunnable =
              () -> {
                 icon.setImageResource(R.drawable.ic_fingerprint);
                 statusText.setText(context.getString(R.string.insert_fingerprint));
                 statusText.setTextColor(ContextCompat.getColor(context, R.color.black));
              };
      // The error look goes out with zero delay, and it queues the reset only after it has been
      // applied.
      handler.postDelayed(() -> {
         icon.setImageResource(R.drawable.ic_fingerprint_error);
         statusText.setText(context.getString(R.string.authentication_error));
         statusText.setTextColor(ContextCompat.getColor(context, R.color.wrong_password));
         handler.postDelayed(goBackRunnable, 1500);
      }, 0);
   }

   @Override
   public void onAuthenticationFailed() {
      Handler handler = new Handler();
      Runnable goBackRunnable =
              () -> {
                 icon.setImageResource(R.drawable.ic_fingerprint);
                 statusText.setText(context.getString(R.string.insert_fingerprint));
                 statusText.setTextColor(ContextCompat.getColor(context, R.color.black));
              };
      handler.postDelayed(() -> {
         icon.setImageResource(R.drawable.ic_fingerprint_error);
         statusText.setText(context.getString(R.string.authentication_failed));
         statusText.setTextColor(ContextCompat.getColor(context, R.color.wrong_password));
         handler.postDelayed(goBackRunnable, 1500);
      }, 0);
   }

   @Override
   public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
      // The success look is applied before any navigation, so it shows only briefly if the
      // activity finishes right away.
      icon.setImageResource(R.drawable.ic_fingerprint);
      icon.setColorFilter(ContextCompat.getColor(context, R.color.correct_password));
      statusText.setText(context.getString(R.string.authentication_successful));
      statusText.setTextColor(ContextCompat.getColor(context, R.color.correct_password));
      // In input mode the context must be an InputPasswordActivity, because it is cast to one so
      // it can be finished after MainActivity starts.
      if (mode.matches("input")) { //  INPUT password
         context.startActivity(new Intent(context, MainActivity.class));
         ((InputPasswordActivity) context).finish();
      } else if (mode.matches("create")) { //  CREATE new password
         // Fingerprint needs no stored secret, so password_type becomes "fingerprint" and the
         // password is stored as an empty string in "MyPreferences".
         SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = sharedPreferences.edit();
         editor.putString("password_type", "fingerprint");
         editor.putString("password", "");
         editor.apply();
         ((CreatePasswordActivity) context).setResult(4001);
         ((CreatePasswordActivity) context).finish();
      }
   }
}
