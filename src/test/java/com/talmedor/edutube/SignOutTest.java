/*
 * Signs a seed user in, opens the home screen and logs out through the side menu, then checks the
 * results: the login screen is started, the local user is gone, the server refuses the old token,
 * and the chat session belongs to the next user who signs in. signIn, waitFor and postToServer
 * come from AppTestCase and drive the main looper while the stub servers answer.
 */
package com.talmedor.edutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quickblox.chat.QBChatService;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.chat.ChatPeer;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.LoginActivity;
import com.talmedor.edutube.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SignOutTest extends AppTestCase {

	@Test
	public void logoutFromTheSideMenuShowsTheLoginScreen() throws Exception {
		User alice = signIn("alice@example.com", "alice2024");
		final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		// signed in and settled: the chat logged in, the start-up sync through to its last step
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return QBChatService.getInstance().isLoggedIn() && activity.findViewById(R.id.header_button_right).isShown()
						&& !AppManager.getInstance(mContext).getCurrentUserBadges().isEmpty();
			}
		});
		// A signed-in user is not sent to the login screen, so nothing is queued yet.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.header_button_left).performClick();
		activity.findViewById(R.id.menu_button_logout).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued for getNextStartedActivity below; both conditions
				// are awaited so neither is checked before it has happened.
				return shadowOf(activity).peekNextStartedActivity() != null && !QBChatService.getInstance().isLoggedIn();
			}
		});

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(activity.findViewById(R.id.menu_button_logout).isShown());
		assertNull(AppManager.getInstance(mContext).getCurrentUser());
		// the server no longer takes the token
		Map<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_USER_ID, String.valueOf(alice.getUserId()));
		params.put(ApiConstant.KEY_ACCESS_TOKEN, alice.getAccessToken());
		assertEquals(401, postToServer(ApiConstant.PATH_USER_SYNC, params).getJSONObject("error").getInt("code"));

		// the next user to sign in chats as themselves: a message to them arrives
		signIn("bob@example.com", "bob12345");
		waitFor(() -> QBChatService.getInstance().isLoggedIn());
		// A peer on the stub chat server, acting as the signed-out user, sends a private message
		// addressed to user 2; the stored count for that pair reaching 1 shows the new session
		// receives as the new user.
		ChatPeer alicePeer = new ChatPeer(mChatServer.getPort(), alice.getUserId(), "Alice");
		alicePeer.send(1002, alicePeer.message(ChatManager.CHAT_TYPE_PRIVATE, 1, "Hi Bob", System.currentTimeMillis(), "recipient_user_id", "2"));
		waitFor(() -> DataManager.getInstance(mContext).getChatMessageCount(2, alice.getUserId()) == 1);
	}
}
