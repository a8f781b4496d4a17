package com.talmedor.edutube.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest {

	@Test
	public void theCachePathIsTheRequestPathAfterTheApiRoot() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtils.getInstance(context).saveValueForKey("SERVER_HOST", "http://127.0.0.1:8080/");
		String apiRoot = AppManager.getInstance(context).getApiUrlString("", null);

		ImageDownloadTask task = new ImageDownloadTask(context);
		task.setRequestPath(apiRoot + "img/lesson_2.png");
		assertEquals("img/lesson_2.png", task.getCachePath());
	}
}
