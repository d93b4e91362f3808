/*
 * Checks and requests Android runtime permissions for an AcrActivity. It also offers a snackbar
 * that opens this app's system settings page, where a permission can be granted by hand.
 */
package com.jalnotor.acr.android.tools;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionsCompat {

    /**
     * Every listed permission must be granted. After the first denial the && stops further checks,
     * and an empty list yields true.
     */
    public static boolean hasPermission(AcrActivity context, String... permission) {
        boolean hasPermission = true;
        for (String perm : permission)
            hasPermission = hasPermission && ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;

        return hasPermission;
    }

    /**
     * When isMarshmallow() is true, the request is started and false is returned, because the
     * answer arrives later in the activity's permission-result callback keyed by requestCode.
     * Otherwise true lets the caller go ahead at once.
     */
    public static boolean askForMPermissions(AcrActivity context, int requestCode, int translationResId, String... permission) {
        if (context.isMarshmallow()) {
            ActivityCompat.requestPermissions(context, permission, requestCode);
            return false;
        } else {
            return true;
        }
    }


    public static void displaySnackbarForSettings(final AcrActivity context, View view, @StringRes int translationResId) {
        Snackbar.make(view, translationResId, Snackbar.LENGTH_LONG).setAction(R.string.action_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)));
            }
        }).show();
    }
}
