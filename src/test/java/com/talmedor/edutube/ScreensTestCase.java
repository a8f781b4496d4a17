package com.talmedor.edutube;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talmedor.edutube.main.AppManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An AppTestCase whose screens are closed after each test. The app's local broadcasts go through
 * LocalBroadcastManager's process-wide instance, which outlives a test as the app's singletons do:
 * each test starts with a new one, so receivers that earlier tests left registered hear nothing.
 */
public abstract class ScreensTestCase extends AppTestCase {
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

	/** Starts the activity as the system does for that intent (null: the launcher's). */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		mScreens.add(screen);
		return screen.get();
	}

	/**
	 * Waits until the update that ContentActivity starts (app data, user, chat, lessons, tutors,
	 * badges) is over, so that the lists it reloads stay as they are while a test works on them.
	 */
	protected void waitForStartUpdate() throws Exception {
		final AppManager appManager = AppManager.getInstance(mContext);
		final Field updating = AppManager.class.getDeclaredField("mIsUpdatingAppData");
		updating.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !updating.getBoolean(appManager);
			}
		});
	}

	@Before
	public void forgetReceivers() throws Exception {
		resetLocalBroadcasts();
	}

	@After
	public void closeScreens() throws Exception {
		for (int i = mScreens.size() - 1; i >= 0; i--) {
			mScreens.get(i).pause().stop().destroy();
		}
		resetLocalBroadcasts();
	}

	private static void resetLocalBroadcasts() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
