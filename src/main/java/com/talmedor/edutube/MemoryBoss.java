package com.talmedor.edutube;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Registered with the application to learn when all of the app's screens have left the
 * foreground: the system then trims memory with TRIM_MEMORY_UI_HIDDEN. The flag stays set until
 * the app clears it on its next start.
 */
public class MemoryBoss implements ComponentCallbacks2 {

    private boolean mAppWentToBackground = false;

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mAppWentToBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    public boolean isAppWentToBackground() {
        return mAppWentToBackground;
    }

    public void setAppWentToBackground(boolean appWentToBackground) {
        mAppWentToBackground = appWentToBackground;
    }
}
