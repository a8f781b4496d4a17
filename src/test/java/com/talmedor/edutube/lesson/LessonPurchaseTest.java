/*
 * Checks buying lessons with coins against the test server: from the details screen's thumbnail,
 * from a row's buy button, and through AppManager's course price. All tests but the course price
 * one open the lesson list and use showRow to scroll a row to the top, then act on child 0.
 * openDetails builds the LessonDetailsActivity from the intent that the list click started. After
 * a purchase, serverAnswer fetches the server's own view of the account, and the coins left, the
 * cost paid and the progress created are compared. Purchases answer asynchronously, so waitFor and
 * waitForAlert poll.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Buying lessons with coins: from lesson details, from a row of the list, and the course price. */
public class LessonPurchaseTest extends AppTestCase {

	private ContentActivity mActivity;
	private ListView mList;
	/**
	 * Set by openLessons or directly by signIn. serverAnswer needs its id and access token, so it
	 * must be set before any server call.
	 */
	private User mUser;

	/**
	 * The same start as the list tests: the lessons footer, then eight rows laid out.
	 */
	private void openLessons(String email, String password) throws Exception {
		mUser = signIn(email, password);
		mActivity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		mActivity.findViewById(R.id.footer_lessons_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mList = (ListView) mActivity.findViewById(R.id.lesson_list_view);
		waitForStartUpdate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getCount() == 8 && mList.getChildCount() > 0;
			}
		});
	}

	/** Scrolls the list until the row at that position is the first one shown. */
	private LessonRow showRow(final int position) throws Exception {
		mList.setSelection(position);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getFirstVisiblePosition() == position;
			}
		});
		// After the scroll, child 0 is the row at position. The cast relies on the adapter's row
		// views being LessonRow.
		return (LessonRow) mList.getChildAt(0);
	}

	private LessonDetailsActivity openDetails(int position) throws Exception {
		showRow(position);
		// performItemClick runs the list's item click listener as a tap would. Robolectric does
		// not start the next activity itself, so the started intent is taken from the shadow and
		// the details screen is built from it.
		mList.performItemClick(mList.getChildAt(0), position, mList.getItemIdAtPosition(position));
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		return Robolectric.buildActivity(LessonDetailsActivity.class, intent).setup().get();
	}

	private String waitForAlert(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// getMessage returns a CharSequence, so it is compared as text through
				// String.valueOf. The wait ends only when the newest dialog is showing with
				// exactly this message.
				return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
		return message;
	}

	/** The server's next answer to a call that the signed-in user's device makes. */
	private JSONObject serverAnswer(String path, String... fields) throws Exception {
		// The user id and access token go in first, so a field of the same name in fields replaces
		// them.
		Map<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_USER_ID, String.valueOf(mUser.getUserId()));
		params.put(ApiConstant.KEY_ACCESS_TOKEN, mUser.getAccessToken());
		// fields are read as name and value pairs: {KEY_LESSON_ID, "3"} adds one parameter. An odd
		// count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		return postToServer(path, params);
	}

	/**
	 * Returns the first record whose lesson id column matches, or null when none does. A null
	 * result makes the caller's getInt throw, which fails the test.
	 */
	private static JSONObject withLesson(JSONArray records, int lessonId) {
		for (int i = 0; i < records.length(); i++) {
			if (records.optJSONObject(i).optInt(LessonTransaction.COL_LESSON_ID) == lessonId) {
				return records.optJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void thumbnailOfAnUnboughtLessonBuysItAndOpensIt() throws Exception {
		openLessons("alice@example.com", "alice2024");
		// Position 4 in the list holds lesson id 5, the id that the player's intent carries below.
		final LessonDetailsActivity details = openDetails(4);
		assertEquals("Light and Colour", ((TextView) details.findViewById(R.id.lesson_tutor_info_text_tutor)).getText().toString());
		assertEquals("60", ((TextView) details.findViewById(R.id.lesson_tutor_info_text_lesson_price)).getText().toString());

		// On this priced lesson, not yet bought, the thumbnail tap buys the lesson and then starts
		// the player. The purchase finishes in the background, so the started intent is polled.
		details.findViewById(R.id.lesson_video_button_video_thumb).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(details).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(LessonVideoActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(5, ((Lesson) next[0].getParcelableExtra(LessonDetailsActivity.INTENT_KEY_LESSON)).getLessonId());

		JSONObject sync = serverAnswer(ApiConstant.PATH_USER_SYNC);
		// 440 coins after paying the 60 shown, so the account held 500 before.
		assertEquals(440, sync.getInt(User.COL_COINS));
		assertEquals(60, withLesson(sync.getJSONArray("lessons"), 5).getInt(LessonTransaction.COL_COST));
		// The purchase also created a progress record at 0 for the lesson.
		assertEquals(0, withLesson(sync.getJSONArray("progresses"), 5).getInt(LessonProgress.COL_PROGRESS));
		// The app's cached user agrees with the server.
		assertEquals(440, AppManager.getInstance(mContext).getCurrentUser().getCoins());
	}

	@Test
	public void theListsBuyButtonAsksFirstUnlessTheLessonIsFree() throws Exception {
		openLessons("alice@example.com", "alice2024");
		final LessonRow grammarNotes = showRow(2);
		grammarNotes.getBuyButton().performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A priced lesson asks first, with its title and price in the message.
		assertEquals("Buy the lesson \"Grammar Notes\" for 30 coins?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAlert(mActivity.getString(R.string.LESSON_TRANSACTION_SUCCESS));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After success the row becomes a bought one: its buy button is hidden and its
				// progress is shown.
				return ((LessonRow) mList.getChildAt(0)).getBuyButton().getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals(View.VISIBLE, mList.getChildAt(0).findViewById(R.id.lesson_view_progress).getVisibility());

		// The free lesson below goes straight to the server: no question, only the wait.
		((LessonRow) mList.getChildAt(1)).getBuyButton().performClick();
		// The progress dialog is checked right after the click, before the server answers.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitForAlert(mActivity.getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE));

		JSONObject sync = serverAnswer(ApiConstant.PATH_USER_SYNC);
		// 470 is 500 less the 30 paid for Grammar Notes. The free lesson, id 4, is recorded with a
		// cost of 0.
		assertEquals(470, sync.getInt(User.COL_COINS));
		assertEquals(0, withLesson(sync.getJSONArray("lessons"), 4).getInt(LessonTransaction.COL_COST));
	}

	@Test
	public void withFewerCoinsThanThePriceTheServerRefusesAndTheFailureShows() throws Exception {
		openLessons("bob@example.com", "bob12345");
		final LessonDetailsActivity details = openDetails(1);
		details.findViewById(R.id.lesson_video_button_video_thumb).performClick();
		// The server's refusal reason is formatted into the failure string.
		waitForAlert(String.format(details.getString(R.string.LESSON_PURCHASE_FAIL), "Not enough coins"));
		// No player is started when the purchase fails.
		assertNull(shadowOf(details).getNextStartedActivity());

		JSONObject sync = serverAnswer(ApiConstant.PATH_USER_SYNC);
		// The account keeps its 10 coins and has no lesson records.
		assertEquals(10, sync.getInt(User.COL_COINS));
		assertEquals(0, sync.getJSONArray("lessons").length());
	}

	@Test
	public void aLessonBoughtElsewhereMeanwhileShowsTheFailureThenAsBought() throws Exception {
		openLessons("alice@example.com", "alice2024");
		LessonRow grammarNotes = showRow(2);
		// Lesson 3 is bought through the server directly, as another device would, after the row
		// was shown as unbought.
		serverAnswer(ApiConstant.PATH_PURCHASE_LESSON, ApiConstant.KEY_LESSON_ID, "3");

		grammarNotes.getBuyButton().performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app's own buy is then refused with the server's reason.
		waitForAlert(String.format(mActivity.getString(R.string.LESSON_PURCHASE_FAIL), "Lesson already bought"));
		// The row still turns into a bought one after the refusal.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((LessonRow) mList.getChildAt(0)).getBuyButton().getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals(View.VISIBLE, mList.getChildAt(0).findViewById(R.id.lesson_view_progress).getVisibility());
	}

	@Test
	public void coursePriceAndPurchaseFollowTheLessonsBought() throws Exception {
		mUser = signIn("alice@example.com", "alice2024");
		final AppManager appManager = AppManager.getInstance(mContext);
		// No activity is built here. AppManager fetches the lessons itself, and course 3 being
		// known stands for the update having arrived.
		appManager.getUpdatedLessonsFromServer();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appManager.getCourseById(3) != null;
			}
		});
		// Course 1 costs 100; Alice paid 0 and 40 for two of its three lessons.
		assertEquals(60, appManager.calculateCoursePrice(1));
		assertFalse(appManager.isCoursePurchased(1));
		assertEquals(180, appManager.calculateCoursePrice(3));
		assertFalse(appManager.isCoursePurchased(3));

		// Lesson 3 is the one lesson of course 1 not yet bought, so buying it makes the whole
		// course purchased.
		appManager.purchaseLesson(3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appManager.isCoursePurchased(1);
			}
		});
		// The price follows what was paid: 100 less 0, 40 and 30 leaves 30.
		assertEquals(30, appManager.calculateCoursePrice(1));
	}
}
