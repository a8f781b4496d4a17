/*
 * Checks the back key on the home screen: with the side menu open, the first press only closes the
 * menu, and the second asks to confirm. Once the user confirms, the activity finishes with an OK
 * result tagged BACK.
 */
package com.talmedor.edutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends AppTestCase {

	@Test
	public void backClosesTheMenuThenAsksToLeave() throws Exception {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		activity.findViewById(R.id.header_button_left).performClick();

		// With the menu open, back only closes it: the logout entry hides and no dialog appears
		// yet.
		activity.onBackPressed();
		assertFalse(activity.findViewById(R.id.menu_button_logout).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.COMMON_CONFIRM_EXIT), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the positive button posted to the main thread before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ContentActivity.Tag.BACK, shadowOf(activity).getResultIntent().getSerializableExtra("intentTag"));
	}
}
