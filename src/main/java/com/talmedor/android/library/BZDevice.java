package com.talmedor.android.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device clock and app package helpers.
 */
public class BZDevice {
    private static final String DEBUG_TAG = "BZDevice";

    /**
     * The current local time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    public static String getCurrentTimeStringWithFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        return dateFormat.format(new Date());
    }

    /**
     * The app's versionName put into the format, e.g. "%s" gives "1.0". An unknown package gives
     * an empty version.
     */
    public static String getAppVersionString(Context context, String format) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(DEBUG_TAG, "getAppVersionString: " + e);
        }
        return String.format(format, versionName);
    }
}
