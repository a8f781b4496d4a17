/*
 * Drives the login screen that opens over the home page at start, through Robolectric. Each test
 * builds ContentActivity, takes the LoginActivity intent it started, fills in the two fields and
 * clicks the button. It then checks the outcome: either the login screen finishes and the app
 * holds a synced user with the chat logged in, or it stays open with a toast. Results that depend
 * on the server are awaited through waitFor conditions rather than asserted at once.
 */
package com.talmedor.edutube.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestCase {

	/** The login screen that the start opens over the home page. */
	private LoginActivity openLoginFromStart(ActivityController<ContentActivity> content) {
		// getNextStartedActivity takes the intent out of the started-activity queue, so only one
		// call per ContentActivity start finds it.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(content.get()).getNextStartedActivity()).setup().get();
	}

	private void login(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(email);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		// The click is the only trigger; callers check the outcome themselves.
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void signInWithEmailSyncsTheUserAndLogsIntoChat() throws Exception {
		ActivityController<ContentActivity> content = Robolectric.buildActivity(ContentActivity.class).setup();
		final ContentActivity activity = content.get();
		final LoginActivity login = openLoginFromStart(content);
		// Backgrounding the home page while the login screen is on top lets restart().resume()
		// below run its return path as on a device.
		content.pause().stop();

		login(login, "alice@example.com", "alice2024");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The login screen finishes itself once the login succeeds.
				return login.isFinishing();
			}
		});
		content.restart().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three parts must hold at once: chat login, the header's right button shown
				// after the return, and the badges that come with the user sync.
				return QBChatService.getInstance().isLoggedIn() && activity.findViewById(R.id.header_button_right).isShown()
						&& !AppManager.getInstance(mContext).getCurrentUserBadges().isEmpty();
			}
		});

		User user = AppManager.getInstance(mContext).getCurrentUser();
		// The seed account for this email has user id 1.
		assertEquals(1, user.getUserId());
		assertNotEquals(User.LOGIN_TYPE_GUEST, user.getLoginType());
		// the side menu shows the synced user
		assertEquals("Alice", ((TextView) activity.findViewById(R.id.menu_text_username)).getText().toString());
		// Coins are shown as plain text, so 500 coins reads "500".
		assertEquals("500", ((TextView) activity.findViewById(R.id.menu_text_coins)).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyEmailKeepTheLoginScreen() throws Exception {
		// Only the started intent is used; the home page controller is not kept.
		final LoginActivity login = openLoginFromStart(Robolectric.buildActivity(ContentActivity.class).setup());

		login(login, "alice@example.com", "wrong2024");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// LOGIN_FAIL is a format string that takes the server's message as its argument.
		assertEquals(login.getString(R.string.LOGIN_FAIL, "Wrong email or password"), ShadowToast.getTextOfLatestToast());
		assertNull(AppManager.getInstance(mContext).getCurrentUser());

		login(login, "", "alice2024");
		// No waitFor is used here, so the empty-email check has to toast synchronously on the
		// click.
		assertEquals(login.getString(R.string.LOGIN_USERNAME_INVALID), ShadowToast.getTextOfLatestToast());

		// the start's login screen can't be left with back
		login.onBackPressed();
		// Back must neither finish the screen nor hide the form.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_button).isShown());
	}
}
