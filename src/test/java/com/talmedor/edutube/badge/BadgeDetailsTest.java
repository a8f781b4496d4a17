/*
 * Follows a badge from the signed-in user's profile to its details screen, and on to the course's
 * lesson list. Also checks that the details screen closes itself when it is started without a
 * badge. Each hop takes the intent the previous activity queued and builds the next activity from
 * it, because Robolectric does not start queued activities by itself.
 */
package com.talmedor.edutube.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.utils.SearchBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A badge's details and the way to its course. */
public class BadgeDetailsTest extends AppTestCase {

	@Test
	public void aBadgeFromMyProfileShowsItsProgressAndLeadsToItsCoursesLessons() throws Exception {
		// The home activity is built before signing in, so its start-up update is already running
		// when the sign-in happens; four badges arriving shows the user's badge progress is
		// loaded.
		Robolectric.buildActivity(ContentActivity.class).setup();
		signIn("alice@example.com", "alice2024");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppManager.getInstance(mContext).getCurrentUserBadges().size() == 4;
			}
		});
		Intent profileIntent = new Intent(mContext, ProfileActivity.class);
		profileIntent.putExtra(ProfileActivity.INTENT_KEY_CURRENT_USER, (Parcelable) AppManager.getInstance(mContext).getCurrentUser());
		// visible() attaches the window, so the grid lays out its badge views and getChildAt can
		// find them.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().visible().get();
		GridView badges = (GridView) profile.findViewById(R.id.profile_badge_grid);
		for (int i = 0; i < badges.getChildCount(); i++) {
			PieBadgeView badge = (PieBadgeView) badges.getChildAt(i);
			if (badge.getBadgeProgress().getBadge().getName().equals("English Starter")) {
				badge.performClick();
			}
		}
		BadgeDetailsActivity details = Robolectric.buildActivity(BadgeDetailsActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().visible().get();
		// The 46% checked below is the mean of 100, 40 and 0, which is 46.67; the test expects the
		// fraction dropped, not rounded up to 47.
		assertEquals("English Starter", ((TextView) details.findViewById(R.id.badge_details_title)).getText().toString());
		assertEquals("Finish every lesson of English for Beginners.",
				((TextView) details.findViewById(R.id.badge_details_introduction)).getText().toString());
		// lessons 1, 2 and 3 of the course at 100, 40 and 0
		assertEquals("46%", ((TextView) details.findViewById(R.id.pie_badge_percentage_text)).getText().toString());

		details.findViewById(R.id.badge_details_button).performClick();
		assertTrue(details.isFinishing());
		Intent toCourse = shadowOf(details).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), toCourse.getComponent().getClassName());
		// a new ContentActivity in place of the one in the task: only its onCreate reads the course
		assertTrue((toCourse.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Built from the queued intent, so its onCreate reads the course; the null check allows
		// for the lesson list fragment not being attached yet on early polls.
		final ContentActivity content = Robolectric.buildActivity(ContentActivity.class, toCourse).setup().visible().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView lessons = (ListView) content.findViewById(R.id.lesson_list_view);
				return lessons != null && lessons.getAdapter().getCount() == 3;
			}
		});
		assertEquals("Course: English for Beginners",
				((SearchBar) content.findViewById(R.id.lesson_list_search_bar)).getEditText().getText().toString());
		ListView lessons = (ListView) content.findViewById(R.id.lesson_list_view);
		for (int i = 0; i < 3; i++) {
			// Every row must belong to course 1, the badge's course, not just any three lessons.
			assertEquals(1, ((LessonCellData) lessons.getAdapter().getItem(i)).getLesson().getCourseId());
		}
	}

	@Test
	public void withNoBadgeTheDetailsCloseWithTheCodesMessage() {
		// An intent with no extras carries no badge progress; the activity finishes during setup
		// and shows that message as a toast.
		BadgeDetailsActivity details = Robolectric.buildActivity(BadgeDetailsActivity.class,
				new Intent(mContext, BadgeDetailsActivity.class)).setup().get();
		assertTrue(details.isFinishing());
		assertEquals("badge progress is null", ShadowToast.getTextOfLatestToast());
	}
}
