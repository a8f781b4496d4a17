/*
 * Checks Alice's lesson details screen as the lesson list opens it. The first of eight rows leads
 * to Greetings, whose title, progress, course price, badges, category and intro are shown. The
 * price is the course's cost less what Alice already paid. Tapping the second classmate opens the
 * profile of user 4.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Lesson details as a row of the lesson list opens them. */
public class LessonDetailsTest extends AppTestCase {

	/**
	 * Reads the shown text of a view under the screen; the id must name a TextView or the cast
	 * fails.
	 */
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheLessonAndItsClassmatesOpenTheirProfiles() throws Exception {
		signIn("alice@example.com", "alice2024");
		ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
		home.findViewById(R.id.footer_lessons_button).performClick();
		// Idles the main looper so work posted by the footer click runs before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) home.findViewById(R.id.lesson_list_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Needs all eight lessons in the adapter and at least one laid-out row, since the
				// click below uses child 0.
				return list.getCount() == 8 && list.getChildCount() > 0;
			}
		});
		// performItemClick goes through the list's item click listener, which starts the details
		// screen.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LessonDetailsActivity.class.getName(), intent.getComponent().getClassName());

		final LessonDetailsActivity details = Robolectric.buildActivity(LessonDetailsActivity.class, intent).setup().get();
		View screen = details.findViewById(R.id.lesson_details_layout_content_wrapper);
		assertEquals("Greetings", text(screen, R.id.lesson_tutor_info_text_tutor));
		assertEquals("Say hello and goodbye.", text(screen, R.id.lesson_tutor_info_text_title));
		assertEquals("100% done", text(screen, R.id.lesson_tutor_info_text_progress));
		// INVISIBLE, not GONE: the buy area stays hidden for this lesson.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.lesson_tutor_info_buy_lesson_wrapper).getVisibility());
		// The course (100 coins) less the 40 Alice paid for its lessons.
		assertEquals("60", text(screen, R.id.lesson_tutor_info_text_course_price));
		// The course's two badges, once the badge data of the start-up update is there.
		final ViewGroup badges = (ViewGroup) screen.findViewById(R.id.lesson_tutor_info_layout_badge_wrapper);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badges.getChildCount() == 2;
			}
		});
		assertEquals("Languages", text(screen, R.id.lesson_text_category));
		assertEquals("Say hello and goodbye.", text(screen, R.id.lesson_info_text_intro_details));

		// Classmates: those who bought the lesson, Alice and Dave.
		final RecyclerView classmates = (RecyclerView) details.findViewById(R.id.lesson_students_recyclerview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is set asynchronously, so it is checked for null before the children
				// are counted.
				return classmates.getAdapter() != null && classmates.getChildCount() == 2;
			}
		});
		// Child 1 is the second classmate, Dave, so the profile intent carries user 4.
		classmates.getChildAt(1).findViewById(R.id.students_profile_image).performClick();
		Intent profile = shadowOf(details).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(4, ((User) profile.getParcelableExtra(ProfileActivity.INTENT_KEY_CURRENT_USER)).getUserId());
	}
}
