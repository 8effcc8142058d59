/*
 * Moves keyboard focus through a form in a fixed order each time the soft keyboard's action key is
 * pressed: name, then code, then credits, then grade. After grade, it hides the keyboard instead.
 * The constructor looks up the three target editors once from the given view, so that view must
 * contain them. The listener must also be registered on each of the four editors for the chain to
 * work. Every path returns false, so the event is reported as not consumed.
 */
package com.gmail.gmaniliapp.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gmail.gmaniliapp.R;

public class FormEditorActionListener implements TextView.OnEditorActionListener {
    private EditText codeField;
    private EditText creditsField;
    private EditText gradeField;

    public FormEditorActionListener(final View view) {
        codeField = view.findViewById(R.id.et_code);
        creditsField = view.findViewById(R.id.et_credits);
        gradeField = view.findViewById(R.id.et_grade);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // The current editor gives up focus in every case, including ids the switch does not
        // handle.
        textView.clearFocus();

        // Determine which editor has been pressed
        switch (textView.getId())
        {
            case R.id.et_name:
                codeField.requestFocus();
                break;

            case R.id.et_code:
                creditsField.requestFocus();
                break;

            case R.id.et_credits:
                gradeField.requestFocus();
                break;

            case R.id.et_grade:
                InputMethodManager inputMethodManager =
                        (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                // getSystemService can return null; in that case the keyboard is simply left open.
                if (inputMethodManager == null)
                {
                    return false;
                }
                // Hide keyboard
                inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                break;

            // Any other editor only loses focus, and no field receives it next.
            default:
                break;
        }
        return false;
    }
}
