/*
 * Runs the app's start-up sync against the test servers and checks that the user, lessons,
 * categories, tutors, badges and banners it stores are what the screens later load from
 * AppManager. Before the app starts, a second login made straight to the API server buys a lesson.
 * The sync must therefore bring in a change made outside this app.
 */
package com.talmedor.edutube.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmedor.android.library.BZNetwork;
import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.CategorySummary;
import com.talmedor.edutube.lesson.LessonCellData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StartupSyncTest extends AppTestCase {

	@Test
	public void startFillsTheDataTheScreensRead() throws Exception {
		signIn("alice@example.com", "alice2024");

		// meanwhile Alice buys "Grammar Notes" (30 coins) on another device
		Map<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_EMAIL, "alice@example.com");
		// The password is encoded with the key from the app's resources before it is posted.
		params.put(ApiConstant.KEY_PASSWORD, BZNetwork.encodeStringWithKey2("alice2024", mContext.getString(R.string.SECRET_KEY)));
		JSONObject otherDevice = postToServer(ApiConstant.PATH_USER_LOGIN_EMAIL, params);
		params.clear();
		params.put(ApiConstant.KEY_USER_ID, "1");
		// The purchase uses the token of this second login, not the token the app holds.
		params.put(ApiConstant.KEY_ACCESS_TOKEN, otherDevice.getString(ApiConstant.KEY_ACCESS_TOKEN));
		params.put(ApiConstant.KEY_LESSON_ID, "3");
		postToServer(ApiConstant.PATH_PURCHASE_LESSON, params);

		// setup() creates, starts and resumes the activity, and the sync runs from there.
		Robolectric.buildActivity(ContentActivity.class).setup();
		final AppManager appManager = AppManager.getInstance(mContext);
		// badges come last in the start-up sync, banners with the home page
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both lists stay empty until their downloads are stored, so the wait ends only
				// once the last parts of the sync are in.
				return !appManager.getCurrentUserBadges().isEmpty() && !appManager.loadAllAdvertisements().isEmpty();
			}
		});

		// user sync: the coins and the lesson bought elsewhere
		assertEquals(470, appManager.getCurrentUser().getCoins());
		List<Integer> mine = new ArrayList<Integer>();
		for (LessonCellData cellData : appManager.loadMyLessonCellData()) {
			mine.add(cellData.getLesson().getLessonId());
		}
		assertTrue(mine.containsAll(Arrays.asList(1, 2, 3)));
		// The size check rules out duplicates on top of lessons 1, 2 and 3.
		assertEquals(3, mine.size());

		// lessons with their categories and tutors, badges, banners
		Map<String, Integer> videos = new HashMap<String, Integer>();
		for (CategorySummary category : appManager.loadAllCategories()) {
			videos.put(appManager.getLocalizedString(category.getName()), category.getVideoCount());
		}
		assertEquals(Integer.valueOf(3), videos.get("Languages"));
		assertEquals(3, videos.size());
		List<LessonCellData> lessons = appManager.loadAllLessonCellData();
		assertEquals(8, lessons.size());
		for (LessonCellData cellData : lessons) {
			// Each lesson's purchased flag must match the user's own lessons, so lesson 3 shows as
			// bought.
			assertEquals(mine.contains(cellData.getLesson().getLessonId()), cellData.isPurchased());
			assertTrue(cellData.getCelebrityName() != null);
		}
		assertEquals(3, appManager.loadAllCelebrityCellData(1).size());
		assertEquals(4, appManager.getCurrentUserBadges().size());
		assertEquals(3, appManager.loadAllAdvertisements().size());
	}
}
