/*
 * Exercises another user's profile opened from a lesson's classmate list or by a bare intent,
 * signed in as a seed user. The header's right button carries a tag for the friend action it
 * offers, compared with the HeaderTags values. Each click is followed by its success toast, a new
 * tag, and a second profile open that shows what the server kept. Where the other user is
 * notified, a ChatPeer logged in to the test chat server as that user receives the message, and
 * its JSON is checked for the request type.
 */
package com.talmedor.edutube.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatPeer;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.lesson.LessonDetailsActivity;
import com.talmedor.edutube.main.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Another user's profile: what it shows and the header's friend actions. */
public class OtherUserProfileTest extends AppTestCase {

	@Test
	public void aClassmatesProfileShowsTheirLessonsAndSendsAFriendRequestTheyAreToldOf() throws Exception {
		// The signed-in user here is user 2, and lesson 1's students list shows two entries.
		startSignedIn("bob@example.com", "bob12345");
		Intent lessonIntent = new Intent(mContext, LessonDetailsActivity.class);
		lessonIntent.putExtra(LessonDetailsActivity.INTENT_KEY_LESSON, DataManager.getInstance(mContext).getLessonById(1));
		final LessonDetailsActivity details = Robolectric.buildActivity(LessonDetailsActivity.class, lessonIntent).setup().visible().get();
		final RecyclerView classmates = (RecyclerView) details.findViewById(R.id.lesson_students_recyclerview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return classmates.getChildCount() == 2;
			}
		});
		shadowOf(details.getApplication()).clearNextStartedActivities();
		// The second classmate is user 4, whose profile is checked below.
		classmates.getChildAt(1).findViewById(R.id.students_profile_image).performClick();
		Intent daveIntent = shadowOf(details).getNextStartedActivity();

		ProfileActivity profile = openProfile(daveIntent);
		assertEquals("Dave", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
		// All text in the scroll content is flattened to lines; one line must read exactly
		// "Greetings".
		assertTrue(Arrays.asList(texts(profile.findViewById(R.id.profile_scroll_content)).split("\n")).contains("Greetings"));
		View right = profile.findViewById(R.id.header_button_right);
		// Users 2 and 4 are not friends, so the button offers to add.
		assertEquals(HeaderTags.ADD, right.getTag());

		right.performClick();
		waitForToast(profile.getString(R.string.PROFILE_SEND_FRIEND_REQUEST_SUCCESS));
		assertEquals(HeaderTags.CANCEL, right.getTag());
		// The request reaches user 4 over chat with request_type "1".
		assertTrue(new ChatPeer(mChatServer.getPort(), 4, "Dave").receive().toString().contains("\"request_type\":\"1\""));
		// the server kept the request: the profile opened again offers to cancel it
		assertEquals(HeaderTags.CANCEL, openProfile(daveIntent).findViewById(R.id.header_button_right).getTag());
	}

	@Test
	public void cancellingTheRequestOffersAddAgain() throws Exception {
		startSignedIn("bob@example.com", "bob12345");
		// The request is sent directly, so the profile opens with one pending request already in
		// the history.
		AppManager.getInstance(mContext).sendFriendRequest(4);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppManager.getInstance(mContext).getUserFriendRequestHistories(0, "", 0, "", 20).size() == 1;
			}
		});
		Intent daveIntent = profileIntent(4, "Dave");
		ProfileActivity profile = openProfile(daveIntent);
		View right = profile.findViewById(R.id.header_button_right);
		assertEquals(HeaderTags.CANCEL, right.getTag());

		right.performClick();
		waitForToast(profile.getString(R.string.PROFILE_CANCEL_FRIEND_REQUEST_SUCCESS));
		assertEquals(HeaderTags.ADD, right.getTag());
		assertEquals(HeaderTags.ADD, openProfile(daveIntent).findViewById(R.id.header_button_right).getTag());
	}

	@Test
	public void aFriendIsRemovedOnlyAfterYesAndTheirImagesStayUnchangeable() throws Exception {
		startSignedIn("alice@example.com", "alice2024");
		ProfileActivity profile = openProfile(profileIntent(2, "Bob"));
		profile.findViewById(R.id.profile_image).performClick();
		profile.findViewById(R.id.profile_cover).performClick();
		// On a friend's profile, taps on the picture and cover must start no activity.
		assertNull(shadowOf(profile).getNextStartedActivity());

		View right = profile.findViewById(R.id.header_button_right);
		assertEquals(HeaderTags.REMOVE, right.getTag());
		right.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Bob from your friends?", shadowOf(confirm).getMessage().toString());
		// The negative button must leave both the tag and the friend count (2) unchanged.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(HeaderTags.REMOVE, right.getTag());
		assertEquals(2, AppManager.getInstance(mContext).loadAllFriendData(null).size());

		right.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(profile.getString(R.string.PROFILE_REMOVE_FRIEND_SUCCESS));
		assertEquals(HeaderTags.ADD, right.getTag());
		// Confirming drops the friend count from 2 to 1.
		assertEquals(1, AppManager.getInstance(mContext).loadAllFriendData(null).size());
		// The removal reaches user 2 over chat, also with request_type "1".
		assertTrue(new ChatPeer(mChatServer.getPort(), 2, "Bob").receive().toString().contains("\"request_type\":\"1\""));
		assertEquals(HeaderTags.ADD, openProfile(profileIntent(2, "Bob")).findViewById(R.id.header_button_right).getTag());
	}

	/** The header right button's tags in ProfileActivity.onHeaderButtonClick. */
	private interface HeaderTags {
		/**
		 * getTag() returns an Integer, so assertEquals compares these ints after boxing them.
		 */
		int ADD = 6, CANCEL = 7, REMOVE = 8;
	}

	/** The app started and a seed user signed in, with lessons and friends loaded and the chat logged in. */
	private void startSignedIn(String email, String password) throws Exception {
		Robolectric.buildActivity(ContentActivity.class).setup();
		signIn(email, password);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The lesson and friend data and the chat login are awaited together, since the
				// tests rely on all three.
				return QBChatService.getInstance().isLoggedIn() && DataManager.getInstance(mContext).getLessonById(1) != null
						&& AppManager.getInstance(mContext).loadAllFriendData(null).size() > 0;
			}
		});
		// Earlier starts are cleared so each test's getNextStartedActivity sees only its own
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** As a chat's header opens a friend's profile (ChatActivity.showFriendProfile). */
	private Intent profileIntent(int userId, String username) {
		// Only the id and name are set, as a bare user with no synced data.
		User user = new User();
		user.setUserId(userId);
		user.setUsername(username);
		Intent intent = new Intent(mContext, ProfileActivity.class);
		intent.putExtra("currentUser", (Parcelable) user);
		return intent;
	}

	/** Opens the profile and waits for the server's answer to show the header's friend action. */
	private ProfileActivity openProfile(Intent intent) throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
		final View right = profile.findViewById(R.id.header_button_right);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The button is hidden until the friend state has been shown, so its visibility
				// signals that the tag is final.
				return right.getVisibility() == View.VISIBLE;
			}
		});
		return profile;
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// While no toast has been shown, the text is null and equals returns false, so the
				// condition holds only once a toast with exactly this text appears.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String texts(View view) {
		// A TextView gives its text plus a newline; other leaf views give an empty string.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are walked depth-first in order, so a group with "A" and a nested "B"
				// yields "A\nB\n".
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
