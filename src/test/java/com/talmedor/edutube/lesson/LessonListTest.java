/*
 * Drives the lesson list screen under Robolectric against the test server. Each test signs in,
 * builds ContentActivity, taps the footer's lessons button and waits until the list holds eight
 * rows. Rows are read by child index among the views on screen, so a scroll through setSelection
 * must be waited out before child 0 is the wanted position. Background work is observed by polling
 * with waitFor, while the main looper is idled by hand after clicks. pullDown fakes a finger drag
 * on the SwipeRefreshLayout and ends its spinner animation through reflection so a refresh starts.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderMenuFragment;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.utils.SearchBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The lesson list (footer Lessons): its rows, pull to refresh and the search bar. */
public class LessonListTest extends AppTestCase {

	/**
	 * Kept so that a test can drive the activity's lifecycle after openLessons, as the header menu
	 * test does with pause, stop and saveInstanceState.
	 */
	private ActivityController<ContentActivity> mController;
	private ContentActivity mActivity;
	private ListView mList;

	/**
	 * Idling the main looper after the footer click lets the screen change run before the list
	 * view is looked up. waitForStartUpdate and waitForRows(8) then hold the test until the
	 * server's lessons fill the list, so each test that calls this starts from eight rows.
	 */
	private void openLessons() throws Exception {
		signIn("alice@example.com", "alice2024");
		mController = Robolectric.buildActivity(ContentActivity.class).setup();
		mActivity = mController.get();
		mActivity.findViewById(R.id.footer_lessons_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mList = (ListView) mActivity.findViewById(R.id.lesson_list_view);
		waitForStartUpdate();
		waitForRows(8);
	}

	/**
	 * The adapter count alone is not enough, because rows are read through getChildAt. For a
	 * non-zero count the list must also have laid out at least one child. For zero only the count
	 * matters, since an empty list has no children to wait for.
	 */
	private void waitForRows(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getCount() == count && (count == 0 || mList.getChildCount() > 0);
			}
		});
	}

	/**
	 * child is an index among the views on screen, not an adapter position: after setSelection(2),
	 * child 0 is position 2.
	 */
	private String rowText(int child, int id) {
		return ((TextView) mList.getChildAt(child).findViewById(id)).getText().toString();
	}

	private int rowVisibility(int child, int id) {
		return mList.getChildAt(child).findViewById(id).getVisibility();
	}

	@Test
	public void rowsShowTheLessonsAndAPullReloadsThemFromTheServer() throws Exception {
		openLessons();
		assertEquals("Greetings", rowText(0, R.id.lesson_text_title));
		assertEquals("Say hello and goodbye.", rowText(0, R.id.lesson_text_intro));
		// The second row shows its progress and hides its buy button.
		assertEquals("40% done", rowText(1, R.id.lesson_text_progress));
		assertEquals(View.VISIBLE, rowVisibility(1, R.id.lesson_view_progress));
		assertEquals(View.INVISIBLE, rowVisibility(1, R.id.lesson_button_buy));
		// The thumbnail loads in the background, so it is polled for rather than asserted at once.
		final ImageView thumb = (ImageView) mList.getChildAt(0).findViewById(R.id.lesson_image_video_thumb);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server's picture (160 x 90), not the one shown while loading or on failure.
				return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null
						&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160;
			}
		});

		// Further down: a priced lesson not bought, then a free one.
		mList.setSelection(2);
		// setSelection only requests the scroll, and the children are rebuilt on a later layout.
		// The test therefore waits for the first visible position to change before reading child 0
		// again.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getFirstVisiblePosition() == 2;
			}
		});
		assertEquals("Grammar Notes", rowText(0, R.id.lesson_text_title));
		assertEquals("30", rowText(0, R.id.lesson_text_price));
		assertEquals(View.VISIBLE, rowVisibility(0, R.id.lesson_text_price));
		assertEquals(View.INVISIBLE, rowVisibility(0, R.id.lesson_view_progress));
		assertEquals("The Water Cycle", rowText(1, R.id.lesson_text_title));
		assertEquals(View.INVISIBLE, rowVisibility(1, R.id.lesson_text_price));
		assertEquals(View.VISIBLE, rowVisibility(1, R.id.lesson_button_buy));
		ImageButton free = (ImageButton) mList.getChildAt(1).findViewById(R.id.lesson_button_buy);
		// getCreatedFromResId tells which drawable resource the button's image was made from.
		assertEquals(R.drawable.lesson_btn_free, shadowOf(free.getDrawable()).getCreatedFromResId());

		mList.setSelection(0);
		final SwipeRefreshLayout pull = (SwipeRefreshLayout) mActivity.findViewById(R.id.pullToShowBar);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pull is only tried once the list is back at position 0 and the layout
				// reports itself enabled; a disabled layout would ignore the drag.
				return mList.getFirstVisiblePosition() == 0 && pull.isEnabled();
			}
		});
		pullDown(pull);
		// isRefreshing is already true on return, because pullDown delivers the spinner's
		// animation end itself.
		assertTrue(pull.isRefreshing());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		// After a successful reload the list still holds the server's eight lessons.
		assertEquals(8, mList.getCount());

		// A refresh that cannot reach the server keeps the list and says so.
		PreferenceUtils.getInstance(mContext).saveValueForKey("SERVER_HOST", "http://127.0.0.1:1/");
		// This pull is sent to the host just saved.
		pullDown(pull);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any toast ends the wait. Its text is checked next, so an unrelated toast fails
				// the assertion rather than passing.
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(mActivity.getString(R.string.LESSON_UPDATE_FAIL), ShadowToast.getTextOfLatestToast());
		assertEquals(8, mList.getCount());
		// The failed refresh ends too, so that a later pull can start another.
		assertFalse(pull.isRefreshing());
	}

	/**
	 * A finger drags the list's top down. The layout starts the refresh when its spinner's
	 * animation ends, which Robolectric's animation runner does not tell the view: told here.
	 */
	private static void pullDown(SwipeRefreshLayout pull) throws Exception {
		// All events share the down time start. Event times step by 10 ms, matching the 10 ms the
		// looper is advanced before each move.
		long start = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Ten moves of 50 px each carry the finger from y 10 to y 510, a 500 px drag over 100 ms
		// of looper time.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pull.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 50 * i, 0));
		}
		// The up event lands at y 510 and 110 ms, just after the last move at 100 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 100, 510, 0));
		// mCircleView is a private field of the support library's SwipeRefreshLayout. Reflection
		// reaches the spinner view so that its onAnimationEnd can be invoked directly.
		Field circleField = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
		circleField.setAccessible(true);
		View circle = (View) circleField.get(pull);
		Method animationEnd = circle.getClass().getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		animationEnd.invoke(circle);
	}

	@Test
	public void searchPrefixesAndKeywordsFilterAndAMissIsRecorded() throws Exception {
		openLessons();
		// Each setText replaces the whole query, and the list filters without a submit, so the
		// expected rows are simply awaited.
		SearchBar searchBar = (SearchBar) mActivity.findViewById(R.id.lesson_list_search_bar);

		// With the "Category: " prefix only that field is matched, giving three Science lessons.
		searchBar.getEditText().setText("Category: Science");
		waitForRows(3);
		assertEquals("The Water Cycle", rowText(0, R.id.lesson_text_title));

		// As the badge's "Get badge" button asks: the course title in the app language.
		AppManager appManager = AppManager.getInstance(mContext);
		// The title is looked up rather than written in, so the query matches whatever language
		// the app shows.
		String courseTitle = appManager.getLocalizedString(appManager.getCourseById(3).getTitle());
		searchBar.getEditText().setText("Course: " + courseTitle);
		waitForRows(2);
		assertEquals("Finding Middle C", rowText(0, R.id.lesson_text_title));

		// The lesson prefix matches part of a title: "numb" finds "Numbers".
		searchBar.getEditText().setText("Lesson: numb");
		waitForRows(1);
		assertEquals("Numbers", rowText(0, R.id.lesson_text_title));

		// Plain keywords: every word somewhere in the title, introduction, keywords or tutor.
		searchBar.getEditText().setText("rain");
		waitForRows(2);
		// Both words must match, and case is ignored. "rain" alone gives two rows, and adding
		// "Water" narrows them to one.
		searchBar.getEditText().setText("Water RAIN");
		waitForRows(1);
		assertEquals("The Water Cycle", rowText(0, R.id.lesson_text_title));

		TextView hint = (TextView) mActivity.findViewById(R.id.lesson_list_no_search_result_hint);
		// A query with no match empties the list, shows the hint with the query quoted, and sends
		// the missed keyword to the server.
		searchBar.getEditText().setText("zzz");
		waitForRows(0);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("No lesson matches \"zzz\".", hint.getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The search is recorded in the background, so the test server's log for that path
				// is polled.
				return mApiServer.getLogs(ApiConstant.PATH_RECORD_LESSON_SEARCH).size() == 1;
			}
		});
		assertEquals("zzz", mApiServer.getLogs(ApiConstant.PATH_RECORD_LESSON_SEARCH).get(0).getString(ApiConstant.KEY_KEYWORD));

		// An empty search shows everything again and records nothing.
		searchBar.getEditText().setText("");
		waitForRows(8);
		// The hint goes to GONE, not INVISIBLE, so it no longer takes space.
		assertEquals(View.GONE, hint.getVisibility());
		// Still one logged search after clearing.
		assertEquals(1, mApiServer.getLogs(ApiConstant.PATH_RECORD_LESSON_SEARCH).size());
	}

	@Test
	public void theHeaderMenuClosesWhenTheAppGoesToTheBackground() throws Exception {
		openLessons();
		// Tapping the header title adds HeaderMenuFragment, which is then found by its class name
		// used as the tag.
		mActivity.findViewById(R.id.header_button_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment menu = mActivity.getFragmentManager().findFragmentByTag(HeaderMenuFragment.class.getName());
		assertTrue(menu.isAdded());

		// The list's stop is told after the screen's state is saved.
		mController.pause().stop().saveInstanceState(new Bundle());
		// Idling lets any work posted during stop run before isAdded is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isAdded());
	}
}
