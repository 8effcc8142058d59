/*
 * Builds the settings screen from R.xml.preferences and wires four preferences, each found by key,
 * to an action. The email, news, warning and privacy-policy entries open an email chooser, a news
 * dialog, a warning dialog, or the app's privacy policy. Each setup method returns without doing
 * anything when its key is absent from the XML. The dialogs and the privacy policy use the
 * activity stored in onAttach.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.utils.App;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SettingsFragment extends PreferenceFragmentCompat {

   /**
    * Set only in onAttach, so it stays null until the fragment is attached to an Activity.
    */
   private FragmentActivity activity;

   /**
    * settings news show dialog
    */
   private void showNewsDialog() {
      // Each entry in R.array.news becomes one line of the HTML message.
      final String[] news = getResources().getStringArray(R.array.news);

      final StringBuilder stringBuilder = new StringBuilder();
      for (String update : news) {
         // A line that contains "**" is bolded as a whole, markers included. For example,
         // {"**New**", "Fix"} becomes "<b>**New**</b><br/>• Fix<br/>".
         if (update.contains("**")) {
            stringBuilder.append("<b>").append(update).append("</b>").append("<br/>");
         } else {
            stringBuilder.append("\u2022 ").append(update).append("<br/>");
         }
      }

      final String messageBody = stringBuilder.toString();

      AlertDialog alertDialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
              .setTitle(getString(R.string.news))
              .setMessage(Html.fromHtml(messageBody))
              .setPositiveButton(getString(R.string.accept),null)
              .create();

      // The positive button exists only once the dialog is shown, so its click listener is
      // attached in the show listener, and a click simply dismisses the dialog.
      alertDialog.setOnShowListener(dialogInterface -> alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> alertDialog.dismiss()));

      alertDialog.show();
   }

   private void showWarningDialog() {
      // The warning text is formatted with the app name as its argument.
      AlertDialog alertDialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
              .setTitle(getString(R.string.warning))
              .setMessage(getString(R.string.warning_message, getString(R.string.app_name)))
              .setPositiveButton(getString(R.string.accept), null)
              .create();

      alertDialog.setOnShowListener(dialogInterface -> alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> alertDialog.dismiss()));

      alertDialog.show();
   }

   private void setupEmailPreference() {
      Preference preference = findPreference("pref_email");
      if (preference == null) {
         return;
      }
      preference.setOnPreferenceClickListener(clicked -> {
         Intent email = new Intent(Intent.ACTION_SEND);
         // The message/rfc822 type limits the chooser to apps that handle email.
         email.setType("message/rfc822");
         email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
         // The subject is the app name in square brackets, for example "[Name]".
         email.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "]");
         try {
            startActivity(Intent.createChooser(email, getString(R.string.contact)));
            // Returns true only when the chooser started. If no activity can handle the intent,
            // the exception is printed and the click reports false.
            return true;
         } catch (ActivityNotFoundException e) {
            e.printStackTrace();
         }
         return false;
      });
   }

   private void setupNewsPreference() {
      final Preference preference = findPreference("pref_news");
      if (preference == null) {
         return;
      }
      // The summary is the localized version label followed by a fixed version number.
      preference.setSummary(getString(R.string.version) + " 3.4.2");
      preference.setOnPreferenceClickListener(clicked -> {
         showNewsDialog();
         return true;
      });
   }

   private void setupPrivacyPolicyPreference() {
      final Preference preference = findPreference("pref_privacy_policy");
      if (preference == null) {
         return;
      }
      preference.setOnPreferenceClickListener(clicked -> {
         App.getInstance().showPrivacyPolicy(activity);
         return true;
      });
   }

   private void setupWarningPreference() {
      final Preference preference = findPreference("pref_warning");
      if (preference == null) {
         return;
      }
      preference.setOnPreferenceClickListener(clicked -> {
         showWarningDialog();
         return true;
      });
   }

   @Override
   public void onCreatePreferences(Bundle bundle, String rootKey) {
      // The preferences have to be inflated first, because each setup method looks up its
      // preference by key in this hierarchy.
      setPreferencesFromResource(R.xml.preferences, rootKey);
      setupEmailPreference();
      setupNewsPreference();
      setupWarningPreference();
      setupPrivacyPolicyPreference();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Any Activity context is cast to FragmentActivity, so attaching to a plain Activity would
      // throw a ClassCastException here.
      if (context instanceof Activity) {
         activity = (FragmentActivity) context;
      }
   }

}
