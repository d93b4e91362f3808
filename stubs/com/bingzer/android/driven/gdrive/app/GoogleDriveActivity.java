// Stand-in for the Driven library's Google Drive sign-in screen (a sign-in service, not rebuilt):
// a plain sign-in that marks the Drive stand-in signed in and answers RESULT_OK.
package com.bingzer.android.driven.gdrive.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bingzer.android.driven.gdrive.GoogleDrive;

public class GoogleDriveActivity extends Activity {

    public static final int REQUEST_LOGIN = 7001;

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, GoogleDriveActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleDrive.signIn();
        setResult(RESULT_OK);
        finish();
    }
}
