package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Makes the dialog the screens show under id 0.
 */
public final class DialogFactory {
    /** The about dialog: the app's name and version, e.g. "Radio, version 1.0". */
    public static Dialog create(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setMessage(activity.getString(R.string.about_text,
                        activity.getString(R.string.app_name), version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
