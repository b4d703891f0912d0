/*
 * Shows the About dialog for any screen. The app name comes from resources and the version from
 * the installed package, and the dialog has a single Ok button that just closes it.
 */
package com.tortevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.tortevik.marriagegame.R;

/**
 * Menu actions that every screen handles the same way.
 */
public class MenuHandling {

    /**
     * Shows the app's name and version in a dialog.
     */
    public static void handleAbout(Activity activity) {
        // Stays empty if the package lookup fails, so the message then ends in "Version " with
        // nothing after it.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        AlertDialog.Builder dlgAbout = new AlertDialog.Builder(activity);
        dlgAbout.setTitle("About");
        dlgAbout.setMessage(activity.getString(R.string.app_name) + "\nVersion " + version);
        dlgAbout.setPositiveButton("Ok", null);
        dlgAbout.create().show();
    }
}
