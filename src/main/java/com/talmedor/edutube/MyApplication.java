/*
 * Registers a MemoryBoss as component callbacks when the app process starts on Android 4.0 or
 * later, and exposes its went-to-background flag. On older versions, the getter returns false and
 * the setter does nothing.
 */
package com.talmedor.edutube;

import android.app.Application;
import android.os.Build;

public class MyApplication extends Application {
	private static int sResumedActivities;
	private static int sStartedActivities;
	private static int sStoppedActivities;
	private static int sPausedActivities;
	
	private MemoryBoss mMemoryBoss;

	/**
	 * mMemoryBoss stays null below ICE_CREAM_SANDWICH, so the accessors below check it first.
	 */
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mMemoryBoss = new MemoryBoss();
			this.registerComponentCallbacks(mMemoryBoss);
		}
	}

	public boolean isAppWentToBackground() {
		return mMemoryBoss != null && mMemoryBoss.isAppWentToBackground();
	}
	public void setAppWentToBackground( boolean was ) {
		if (mMemoryBoss != null) {
			mMemoryBoss.setAppWentToBackground( was );
		}
	}
}
