package app.settings.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.preference.Preference;
import androidx.preference.g_2;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.utils.App;

import f.c.a.c.q.b;

/**
 * Settings screen loaded from R.xml.preferences, with click handlers on the email, news, warning
 * and privacy policy entries.
 */
public class SettingsFragment extends g_2 {

   private androidx.fragment.app.d_2 activity;

   /**
    * settings news show dialog
    */
   private void showNewsDialog() {
      // A line containing "**" becomes a bold header and any other line becomes a bullet, each
      // followed by a line break. Example: {"**New**", "Fixes"} gives "<b>**New**</b><br/>•
      // Fixes<br/>"; the asterisks stay in the text.
      final String[] news = P().getStringArray(R.array.news);

      final StringBuilder stringBuilder = new StringBuilder();
      for (String update : news) {
         if (update.contains("**")) {
            stringBuilder.append("<b>").append(update).append("</b>").append("<br/>");
         } else {
            stringBuilder.append("\u2022 ").append(update).append("<br/>");
         }
      }

      final String messageBody = stringBuilder.toString();

      androidx.appcompat.app.d_2 alertDialog = new b(activity, R.style.MaterialDialogTheme)
              .p(V(R.string.news))
              .h(Html.fromHtml(messageBody))
              .m(V(R.string.accept),null)
              .a();

      // The listener is attached before show() so it is in place when the dialog first appears;
      // the button click only dismisses.
      alertDialog.setOnShowListener(dialogInterface -> alertDialog.e(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> alertDialog.dismiss()));

      alertDialog.show();
   }

   private void showWarningDialog() {
      androidx.appcompat.app.d_2 alertDialog = new b(activity, R.style.MaterialDialogTheme)
              .p(V(R.string.warning))
              .h(W(R.string.warning_message, V(R.string.app_name)))
              .m(V(R.string.accept), null)
              .a();

      alertDialog.setOnShowListener(dialogInterface -> alertDialog.e(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> alertDialog.dismiss()));

      alertDialog.show();
   }

   /**
    * A key missing from the preferences XML leaves this entry without a click handler and raises
    * no error.
    */
   private void setupEmailPreference() {
      Preference preference = h("pref_email");
      if (preference == null) {
         return;
      }
      preference.x0(clicked -> {
         Intent email = new Intent(Intent.ACTION_SEND);
         email.setType("message/rfc822");
         email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
         email.putExtra(Intent.EXTRA_SUBJECT, "[" + V(R.string.app_name) + "]");
         // If no app can take the chooser intent, the click is reported as not handled by
         // returning false.
         try {
            H1(Intent.createChooser(email, V(R.string.contact)));
            return true;
         } catch (ActivityNotFoundException e) {
            e.printStackTrace();
         }
         return false;
      });
   }

   private void setupNewsPreference() {
      final Preference preference = h("pref_news");
      if (preference == null) {
         return;
      }
      preference.z0(V(R.string.version) + " 3.4.2");
      preference.x0(clicked -> {
         showNewsDialog();
         return true;
      });
   }

   private void setupPrivacyPolicyPreference() {
      final Preference preference = h("pref_privacy_policy");
      if (preference == null) {
         return;
      }
      preference.x0(clicked -> {
         App.getInstance().showPrivacyPolicy(activity);
         return true;
      });
   }

   private void setupWarningPreference() {
      final Preference preference = h("pref_warning");
      if (preference == null) {
         return;
      }
      preference.x0(clicked -> {
         showWarningDialog();
         return true;
      });
   }

   /**
    * Preferences are loaded before the setup calls, because each one returns early when its key
    * cannot be found.
    */
   @Override
   public void R1(Bundle bundle, String s) {
      Z1(R.xml.preferences, s);
      setupEmailPreference();
      setupNewsPreference();
      setupWarningPreference();
      setupPrivacyPolicyPreference();
   }

   /**
    * The activity field stays null when the context is not an Activity, and the dialogs and
    * privacy policy then receive null.
    */
   @Override
   public void p0(Context context) {
      super.p0(context);
      if (context instanceof Activity) {
         activity = (androidx.fragment.app.d_2) context;
      }
   }

}
