package com.lorsaria.magnifier.flash.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.lorsaria.magnifier.flash.R;

/**
 * Permission checks and the store links shared by the activities.
 */
public class AppUtils {

    /**
     * The package name is appended to this prefix, both for the shared text and for the web
     * fallback in rateApp.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Below API 23 permissions are granted at install time, so there is nothing to check.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                // checkSelfPermission exists only from API 23. One missing permission is enough to
                // give false, and an empty array gives true.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The answer arrives at the activity's onRequestPermissionsResult with the given code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is asked, so onRequestPermissionsResult never arrives; a caller
        // waiting on it must check hasPermissions first.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + STORE_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Opens the store app on the app's page; without a store app, the same page on the web.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity gives null when no installed app handles market: links.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName()));
        }
        context.startActivity(intent);
    }
}
