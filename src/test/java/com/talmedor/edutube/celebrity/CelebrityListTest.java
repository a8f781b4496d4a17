/*
 * Drives the tutor list end to end under Robolectric. A signed-in user opens the list from the
 * footer, expands a tutor, opens one of her lessons, filters tutors by name and opens a tutor's
 * page. Each step idles the main looper or waits on a condition before it asserts, because rows
 * and server data arrive after the click that asks for them. The search part also reads the API
 * server's log to check that the search was recorded.
 */
package com.talmedor.edutube.celebrity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonDetailsActivity;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.utils.SearchBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The tutor list (footer Tutors) and a tutor's page. */
public class CelebrityListTest extends AppTestCase {

	/**
	 * Reads the text of the view with that id inside a list row; the id must name a TextView in
	 * that row or the cast fails.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void tutorsWithTheirLessonsSearchByNameAndATutorsPage() throws Exception {
		signIn("alice@example.com", "alice2024");
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		activity.findViewById(R.id.footer_celebs_button).performClick();
		// Runs the main-thread work the footer click queued before the list view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final ExpandableListView tutors = (ExpandableListView) activity.findViewById(R.id.celebrity_list_view);
		waitForStartUpdate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks are needed: an adapter alone does not mean rows are laid out, and
				// getChildAt below reads laid-out rows.
				return tutors.getExpandableListAdapter() != null && tutors.getChildCount() > 0;
			}
		});
		// Three tutors are listed, and the first row's header shows the first tutor's name and
		// description.
		assertEquals(3, tutors.getExpandableListAdapter().getGroupCount());
		assertEquals("Mia Rossi", text(tutors.getChildAt(0), R.id.celebrity_header_tutor));
		assertEquals("Pianist and music teacher.", text(tutors.getChildAt(0), R.id.celebrity_header_description));

		// Her lessons under her name; a tap opens the lesson's details.
		tutors.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded, its child rows follow the group row, so position 1 is her first
		// lesson and position 2 her second.
		assertEquals("Reading Notes", text(tutors.getChildAt(1), R.id.celebrity_row_title));
		assertEquals("Music", text(tutors.getChildAt(1), R.id.celebrity_row_tag));
		assertEquals("Finding Middle C", text(tutors.getChildAt(2), R.id.celebrity_row_title));
		// The click goes to flat position 2, the second lesson, and the intent it starts must
		// carry lesson id 7.
		tutors.performItemClick(tutors.getChildAt(2), 2, tutors.getItemIdAtPosition(2));
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonDetailsActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals(7, ((Lesson) lesson.getParcelableExtra(LessonDetailsActivity.INTENT_KEY_LESSON)).getLessonId());

		// Search by name, whatever the case; no hit shows the hint and the server keeps the search.
		SearchBar searchBar = (SearchBar) activity.findViewById(R.id.search_bar);
		TextView hint = (TextView) activity.findViewById(R.id.celebrity_list_no_result);
		searchBar.getEditText().setText("Nobody");
		// This is asserted with no looper idle, so the filter must empty the list at once; the
		// search record reaches the server later, hence the wait below.
		assertEquals(0, tutors.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("No tutor matches \"Nobody\".", hint.getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mApiServer.getLogs(ApiConstant.PATH_RECORD_CELEBRITY_SEARCH).size() == 1;
			}
		});
		assertEquals("Nobody", mApiServer.getLogs(ApiConstant.PATH_RECORD_CELEBRITY_SEARCH).get(0).getString(ApiConstant.KEY_KEYWORD));

		// Mixed case still matches one tutor, and the hint goes back to invisible rather than
		// gone.
		searchBar.getEditText().setText("eMMa");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, hint.getVisibility());
		assertEquals(1, tutors.getExpandableListAdapter().getGroupCount());
		assertEquals("Emma Lee", text(tutors.getChildAt(0), R.id.celebrity_header_tutor));

		// Her picture opens her page: her name and her lessons.
		tutors.getChildAt(0).findViewById(R.id.celebrity_header_image_tutor).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(CelebrityDetailsActivity.class.getName(), page.getComponent().getClassName());
		// The details activity is built from the very intent the click started, so it shows the
		// tutor the list passed along.
		CelebrityDetailsActivity details = Robolectric.buildActivity(CelebrityDetailsActivity.class, page).setup().get();
		assertEquals("Emma Lee", text(details.findViewById(R.id.celebrity_details_header), R.id.header_button_title));
		final ListView lessons = (ListView) details.findViewById(R.id.lesson_list_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count shows that all three lessons arrived; the child count shows that a row
				// is drawn to read the first title from.
				return lessons.getCount() == 3 && lessons.getChildCount() > 0;
			}
		});
		assertEquals("Greetings", text(lessons.getChildAt(0), R.id.lesson_text_title));
	}
}
