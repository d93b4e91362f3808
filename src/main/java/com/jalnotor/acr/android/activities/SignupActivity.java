/*
 * Collects a login, password and e-mail, checks them locally, then creates a Parse user account in
 * the background while a progress dialog shows. The submit click runs validateSignup, which calls
 * signupUser only when every check passes. signupUser shows the dialog and sets the shared
 * isLoading flag, and the Parse callback clears both before it reports success or an error. The
 * terms checkbox enables or disables the submit button, and the terms button opens the bundled
 * terms page in a dialog.
 */
package com.jalnotor.acr.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.parse.ParseHelper;
import com.jalnotor.acr.android.api.parse.ParseUserExtension;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.NetworkHelper;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup)
public class SignupActivity extends ACRActivity {
    @ViewById
    EditText signupLogin;
    @ViewById
    EditText signupPassword;
    @ViewById
    EditText signupMail;

    @ViewById(R.id.submitButton)
    View signupButton;

    /**
     * Static, so every instance of this activity shares it: while a signup request is pending,
     * further submit clicks are ignored. Only the signup callback sets it back to false.
     */
    private static boolean isLoading = false;
    private ProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity window; the
        // call does nothing if the callback has already hidden it.
        hideProgressDialog();
        super.onDestroy();
    }

    @Click(R.id.submitButton)
    void validateSignup() {
        // Ignores taps while a request is pending, so repeated taps do not send a second signup.
        if (isLoading) {
            return;
        }

        String signupLoginString = signupLogin.getText().toString();
        String signupPasswordString = signupPassword.getText().toString();
        String signupMailString = signupMail.getText().toString();

        // If any field is empty, nothing happens and no message is shown. Otherwise the first
        // failing check shows a toast and stops: login "ab" fails the three-character minimum
        // before the password or e-mail are looked at.
        if (!Strings.isNullOrEmpty(signupLoginString) && !Strings.isNullOrEmpty(signupPasswordString) && !Strings.isNullOrEmpty(signupMailString)) {
            if (signupLoginString.length() < 3) {
                UIHelper.toast(this, getString(R.string.account_error_signup_length));
            } else if (signupPasswordString.length() < 4) {
                UIHelper.toast(this, getString(R.string.account_signup_error_password_length));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(signupMailString).matches()) {
                UIHelper.toast(this, getString(R.string.account_signup_error_mail));
            } else {
                signupUser(signupLoginString, signupMailString, signupPasswordString);
            }
        }
    }

    void signupUser(String login, String mail, String pass) {
        // No request is made without a connection, so isLoading stays false and the user can
        // simply retry.
        if (!NetworkHelper.isConnected(this)) {
            UIHelper.toast(this, getString(R.string.account_signup_error_network));
        } else {
            showProgressDialog();

            // Set only after the dialog is requested, and cleared in the callback however the
            // request ends.
            isLoading = true;
            ParseUser user = new ParseUser();
            user.setUsername(login);
            user.setEmail(mail);
            user.setPassword(pass);
            // The username, e-mail and password are set first, then initUser runs and the
            // extension JSON is added, and all of it goes out in one background signup.
            ParseHelper.initUser(user, DataContainer.getInstance().user);
            user.put("ParseUserExtension", new ParseUserExtension().getAsJson());
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    hideProgressDialog();

                    isLoading = false;

                    // Success returns RESULT_OK to the calling activity and closes this screen. A
                    // failure leaves the form open with a message chosen by the Parse error code:
                    // 203 gets the mail message, 202 the username message and any other code the
                    // generic one.
                    if (e == null) {
                        UIHelper.toast(getApplicationContext(), getString(R.string.account_signup_success));

                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        int errorCode = e.getCode();
                        if (errorCode == 203) {
                            UIHelper.toast(getApplicationContext(), getString(R.string.account_signup_error_mail));
                        } else if (errorCode == 202) {
                            UIHelper.toast(getApplicationContext(), getString(R.string.account_signup_error_username));
                        } else {
                            UIHelper.toast(getApplicationContext(), getString(R.string.account_signup_error));
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Click(R.id.cguButton)
    public void accountCguClicked() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.account_cgu_title);
        WebView wv = new WebView(this);
        // The terms page is read from the app's assets, so showing it needs no network connection.
        wv.loadUrl("file:///android_asset/about/cgu.html");

        LinearLayout layout = new LinearLayout(this);
        layout.addView(wv);
        dialog.setContentView(layout);
        dialog.show();
    }

    @CheckedChange(R.id.cguCheckBox)
    void cguCheckedChange(CompoundButton comp, boolean isChecked) {
        // The submit button follows the checkbox, so unticking it disables submission again.
        signupButton.setEnabled(isChecked);
    }

    @UiThread
    public void showProgressDialog() {
        if (this != null && !isFinishing()) {
            // A new dialog replaces the field on each call. It is skipped while the activity is
            // finishing, so no window is attached to a closing activity.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.account_subtitle);
            progressDialog.setMessage(getString(R.string.account_loading));
            progressDialog.show();
        }
    }

    @UiThread
    public void hideProgressDialog() {
        // Nulling the field makes a second call do nothing, for example onDestroy after the
        // callback has already run.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
