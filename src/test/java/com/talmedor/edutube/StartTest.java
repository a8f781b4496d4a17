/*
 * Starts the launcher activity with nobody signed in. Checks the home layout, the side menu, the
 * category tiles filled from the start-up sync, and the login screen queued over it.
 */
package com.talmedor.edutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.talmedor.edutube.category.CategorySummaryView;
import com.talmedor.edutube.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class StartTest extends AppTestCase {

	@Test
	public void startShowsHomeAndAsksANewUserToSignIn() throws Exception {
		// setup runs create, start and resume, so the header, the footer and the request to start
		// the login screen exist before the first assertion.
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();

		// header with the home page's title and the menu button; the footer's four pages
		assertEquals("Categories", ((TextView) activity.findViewById(R.id.header_button_title)).getText().toString());
		assertTrue(activity.findViewById(R.id.header_button_left).isShown());
		for (int id : new int[] { R.id.footer_category_button, R.id.footer_lessons_button, R.id.footer_celebs_button, R.id.footer_shop_button }) {
			assertTrue(activity.findViewById(id).isShown());
		}

		// the left menu opens from the header
		assertFalse(activity.findViewById(R.id.menu_button_logout).isShown());
		// The logout entry is hidden until the header's left button opens the menu.
		activity.findViewById(R.id.header_button_left).performClick();
		assertTrue(activity.findViewById(R.id.menu_button_logout).isShown());

		// the home page fills its category tiles from the start-up sync
		final GridView tiles = (GridView) activity.findViewById(R.id.category_wrapper);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three tiles match the seed categories; waitFor keeps running the main looper
				// until the sync has delivered them.
				return tiles.getChildCount() == 3;
			}
		});
		CategorySummaryView tile = (CategorySummaryView) tiles.getChildAt(0);
		assertEquals("Music", ((TextView) tile.findViewById(R.id.category_summary_title)).getText().toString());

		// the login screen over it, no way back
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails: guest
		// login must be sent as true, back press as false.
		assertTrue(login.getBooleanExtra(LoginActivity.INTENT_KEY_ALLOW_GUEST_LOGIN, false));
		assertFalse(login.getBooleanExtra(LoginActivity.INTENT_KEY_ALLOW_BACK_PRESS, true));
	}
}
