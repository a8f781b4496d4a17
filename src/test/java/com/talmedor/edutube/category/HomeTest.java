/*
 * Checks the home page for a signed-in user: the category tiles and their counts from the stub
 * server, and the banner slider's automatic and swiped paging. It also checks what each banner
 * type opens, and that the tiles return after the activity is recreated. Helpers look views up
 * afresh through the activity each time, because switching pages replaces the fragment and its
 * views. Touch and timing are driven by hand: swipeLeft feeds a synthetic gesture, and drawFrames
 * draws the screen so the pager's scroll can complete.
 */
package com.talmedor.edutube.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.advertisement.Advertisement;
import com.talmedor.edutube.celebrity.CelebrityListFragment;
import com.talmedor.edutube.lesson.LessonListFragment;
import com.talmedor.edutube.utils.SearchBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The home page: category tiles from the server and the banner slider above them. */
public class HomeTest extends AppTestCase {

	/**
	 * Kept so a test can recreate the same controller's activity.
	 */
	private ActivityController<ContentActivity> mHome;

	private ContentActivity startHome() throws Exception {
		// Signing in before the activity is built means it starts with a current user; the wait
		// covers both the three tiles and at least one banner page.
		signIn("alice@example.com", "alice2024");
		mHome = Robolectric.buildActivity(ContentActivity.class).setup();
		final ContentActivity activity = mHome.get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid(activity).getChildCount() == 3 && pager(activity).getChildCount() > 0;
			}
		});
		return activity;
	}

	private static GridView grid(ContentActivity activity) {
		return (GridView) activity.findViewById(R.id.category_wrapper);
	}

	private static ViewPager pager(ContentActivity activity) {
		return (ViewPager) activity.findViewById(R.id.advertisement_view_pager);
	}

	private static Fragment page(ContentActivity activity) {
		// The fragment in the main content container, compared by identity to tell whether a click
		// replaced the page.
		return activity.getFragmentManager().findFragmentById(R.id.content_main_fragment_container);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryTilesShowTheServersCategoriesAndOpenTheirLessons() throws Exception {
		ContentActivity activity = startHome();
		View tile = grid(activity).getChildAt(2);
		assertEquals("Languages", text(tile, R.id.category_summary_title));
		// Tile order follows the server's list: the third tile is Languages with three videos, the
		// first is Music with two.
		assertEquals("Video: 3", text(tile, R.id.category_summary_number));
		assertEquals("Music", text(grid(activity).getChildAt(0), R.id.category_summary_title));
		assertEquals("Video: 2", text(grid(activity).getChildAt(0), R.id.category_summary_number));

		// Home again while home shows: the page stays as it is.
		Fragment home = page(activity);
		activity.findViewById(R.id.footer_category_button).performClick();
		// Runs any posted fragment transaction before identity is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(home, page(activity));

		tile.performClick();
		final ListView list = waitForLessonList(activity, 3);
		SearchBar searchBar = (SearchBar) activity.findViewById(R.id.lesson_list_search_bar);
		// Opening a category prefills the lesson list's search bar with the category's name.
		assertEquals("Category: Languages", searchBar.getEditText().getText().toString());
		assertEquals("Greetings", text(list.getChildAt(0), R.id.lesson_text_title));
	}

	@Test
	public void bannersSlideAndOpenWhatTheirTypeSays() throws Exception {
		final ContentActivity activity = startHome();
		final ViewPager pager = pager(activity);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the first page holds a loaded bitmap 320 pixels wide.
				Drawable image = ((ImageView) pager.getChildAt(0)).getDrawable();
				return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null
						&& ((BitmapDrawable) image).getBitmap().getWidth() == 320;
			}
		});

		// By itself after the first banner's 5 seconds, then by a swipe to the left.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getCurrentItem() == 1;
			}
		});
		// Draws 60 frames of 16 ms, about 960 ms, so the automatic move to page 1 completes before
		// the swipe starts from there.
		drawFrames(activity);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());

		// Type 3: the tutor list searched by its keyword.
		banner(pager, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CelebrityListFragment.class, page(activity).getClass());
		final ExpandableListView tutors = (ExpandableListView) activity.findViewById(R.id.celebrity_list_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tutors.getExpandableListAdapter() != null && tutors.getChildCount() > 0;
			}
		});
		// The keyword narrows the tutor list to a single group, checked by the tutor in its first
		// row.
		assertEquals(1, tutors.getExpandableListAdapter().getGroupCount());
		assertEquals("Emma Lee", text(tutors.getChildAt(0), R.id.celebrity_header_tutor));

		// Type 1 opens its URL in a browser, type 2 the lessons searched by its parameter.
		activity.findViewById(R.id.footer_category_button).performClick();
		// Back home, the pager is a new view, so it is looked up again through pager(activity)
		// instead of the old reference.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager(activity) != null && pager(activity).getChildCount() > 0;
			}
		});
		banner(pager(activity), 0).performClick();
		// getNextStartedActivity takes the browser intent off the queue, so the later null check
		// sees only what the unknown type might start.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/", browser.getDataString());

		// An unknown type does nothing.
		CategoryFragment home = (CategoryFragment) page(activity);
		// A banner built in the test with type 4 goes straight to the fragment's click handler.
		Advertisement unknown = new Advertisement();
		unknown.setType(4);
		unknown.setParameter("grammar");
		home.onAdvertisementClicked(unknown);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(home, page(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		banner(pager(activity), 1).performClick();
		// The type 2 banner's parameter matches two lessons, in this order.
		ListView list = waitForLessonList(activity, 2);
		assertEquals("Greetings", text(list.getChildAt(0), R.id.lesson_text_title));
		assertEquals("Grammar Notes", text(list.getChildAt(1), R.id.lesson_text_title));
	}

	@Test
	public void aRotatedHomeShowsItsTilesAgain() throws Exception {
		startHome();
		// recreate destroys the activity and builds a new one, as a configuration change would;
		// the new instance must refill its grid.
		final ContentActivity rotated = mHome.recreate().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid(rotated).getChildCount() == 3;
			}
		});
	}

	/** The pager's page showing the banner at that position. */
	private static View banner(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The match assumes a banner's id is its adapter position plus 1, so position 2 finds
			// id 3; child indexes are not used because the pager holds only the pages it has
			// built, in its own order.
			if (((Advertisement) page.getTag()).getId() == position + 1) {
				return page;
			}
		}
		throw new AssertionError("no page for banner " + position);
	}

	/** A second of screen frames: the pager finishes its scroll only while it is drawn. */
	private static void drawFrames(ContentActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// Drawn into an offscreen bitmap the size of the window; the pixels are discarded.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	private static void swipeLeft(ViewPager pager) {
		long start = SystemClock.uptimeMillis();
		// A leftward drag from x 300: ten moves of 27 px each, 10 ms apart, reach x 30 after 100
		// ms, and the finger lifts there at 110 ms; 270 px in 100 ms moves the pager one page.
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 300 - 27 * i, 50, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 30, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ListView waitForLessonList(final ContentActivity activity, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.lesson_list_view);
				// Besides the row count, at least one row view must be laid out, so callers can
				// read getChildAt(0).
				return page(activity) instanceof LessonListFragment && list != null && list.getCount() == rows
						&& list.getChildCount() > 0;
			}
		});
		ListView list = (ListView) activity.findViewById(R.id.lesson_list_view);
		assertNotNull(list);
		return list;
	}
}
