package com.talmedor.android.library;

import android.content.Context;
import android.util.TypedValue;

/**
 * String, path and unit helpers shared by the app.
 */
public class BZUtils {

    /**
     * True for null and for "". A string of spaces is not empty.
     */
    public static boolean isNullOrEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Joins a path and a component with exactly one "/" between them. The component is kept as
     * given, so a trailing "/" on it stays ("a" + "Download/" gives "a/Download/"). An empty or
     * null base gives the component alone.
     */
    public static String stringByAppendingPathComponent(String path, String component) {
        if (isNullOrEmptyString(path)) {
            return component;
        }

        boolean baseHasSlash = path.endsWith("/");
        boolean componentHasSlash = component.startsWith("/");
        if (baseHasSlash && componentHasSlash) {
            return path + component.substring(1);
        } else if (baseHasSlash || componentHasSlash) {
            return path + component;
        } else {
            return path + "/" + component;
        }
    }

    /**
     * Density-independent pixels to pixels for the context's display.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
