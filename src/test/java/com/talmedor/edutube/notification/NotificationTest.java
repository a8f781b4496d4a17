/*
 * Drives the side menu's notification screens in the running app, against test API and chat
 * servers. Each test signs in seed users, opens the message screen, waits for rows loaded from the
 * server and taps their buttons. Answers are checked in three places: the list rows, AppManager's
 * stored data, and the chat message that a peer client receives. The helpers poll with waitFor
 * until replies and UI updates arrive, then find rows by their action text.
 */
package com.talmedor.edutube.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatPeer;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.BroadcastMessage;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserFriendRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The side menu's notifications: friend requests and group invitations. */
public class NotificationTest extends AppTestCase {

	@Test
	public void theFriendTabListsRequestsFromTheServerAndAcceptingOneMakesAFriend() throws Exception {
		ContentActivity activity = startSignedIn("alice@example.com", "alice2024");
		activity.findViewById(R.id.menu_button_message).performClick();
		// The friend tab shows first and holds three rows for this user.
		final ListView list = showList(activity, R.id.friend_request_list_view, 3);
		assertEquals("Dave sent you a friend request", actionOf(list, 0));
		// Only a request that is still waiting shows the accept button; answered ones in the
		// history hide it.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.notification_accept).getVisibility());
		assertEquals(View.GONE, rowOf(list, "Bob accepted your friend request").findViewById(R.id.notification_accept).getVisibility());
		assertEquals(View.GONE, rowOf(list, "You and Carol are now friends").findViewById(R.id.notification_accept).getVisibility());
		// the tab marked them read: the menu button's badge is gone
		assertEquals(View.GONE, activity.findViewById(R.id.header_notif_count_left).getVisibility());

		list.getChildAt(0).findViewById(R.id.notification_accept).performClick();
		// the answered request joins the history (rows of the same second come in any order)
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// rowOf returns null until the new history row is drawn.
				return rowOf(list, "You and Dave are now friends") != null;
			}
		});
		assertEquals(View.GONE, rowOf(list, "You and Dave are now friends").findViewById(R.id.notification_accept).getVisibility());
		List<Integer> friendIds = new ArrayList<Integer>();
		for (UserFriend friend : AppManager.getInstance(mContext).loadAllFriendData(null)) {
			friendIds.add(friend.getFriendId());
		}
		assertTrue(friendIds.contains(4));
		// A chat client logged in as user 4 must receive a message with request_type 1, sent by
		// the accept.
		assertTrue(new ChatPeer(mChatServer.getPort(), 4, "Dave").receive().toString().contains("\"request_type\":\"1\""));
	}

	@Test
	public void theChatroomTabListsAnInvitationAndDecliningItLeavesTheRoomUnjoined() throws Exception {
		signIn("bob@example.com", "bob12345");
		final AppManager appManager = AppManager.getInstance(mContext);
		// The sign-in sync fills the friend list. The room is created only once the single friend
		// is there, so the invitation has someone to go to.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appManager.loadAllFriendData(null).size() == 1;
			}
		});
		final List<Intent> created = new ArrayList<Intent>();
		// The receiver is registered before the room is created, so the CHATROOM_DID_CREATE
		// broadcast cannot be missed.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				created.add(intent);
			}
		}, new IntentFilter(BroadcastMessage.CHATROOM_DID_CREATE));
		appManager.createUserChatroom("Quiz Night", "", "", null, appManager.loadAllFriendData(null));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return created.size() == 1;
			}
		});
		// The new room's id is read from the UserChatroom carried by the broadcast.
		int roomId = ((UserChatroom) created.get(0).getParcelableExtra(BroadcastMessage.KEY_DATA_OBJECT)).getRoomId();

		// Signing in as the invited user replaces the creator, yet the same AppManager instance
		// still finds the room in the check below.
		ContentActivity activity = startSignedIn("alice@example.com", "alice2024");
		activity.findViewById(R.id.menu_button_message).performClick();
		// The friend tab's three rows are awaited first, so the tab switch happens after its load.
		showList(activity, R.id.friend_request_list_view, 3);
		activity.findViewById(R.id.notif_button_chatroom_request).performClick();
		final ListView list = showList(activity, R.id.chatroom_request_list_view, 1);
		assertEquals("Bob invited you to join Quiz Night", actionOf(list, 0));

		list.getChildAt(0).findViewById(R.id.notification_decline).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "You declined the invitation of Bob".equals(actionOf(list, 0));
			}
		});
		// Declining leaves the room inactive for this user.
		assertFalse(appManager.getChatroomById(roomId).isActive());
		// The creator's chat client gets a message with request_type 2 for the decline.
		assertTrue(new ChatPeer(mChatServer.getPort(), 2, "Bob").receive().toString().contains("\"request_type\":\"2\""));
	}

	@Test
	public void unreadRequestsShowOnTheMenuButtonUntilReadAndStayReadWhenLoadedAgain() throws Exception {
		final ContentActivity activity = startSignedIn("alice@example.com", "alice2024");
		final TextView badge = (TextView) activity.findViewById(R.id.header_notif_count_left);
		// The request load is started by hand, and its reply raises the menu badge with the unread
		// count.
		AppManager.getInstance(mContext).getFriendRequestFromServer(true, 0, "", 0, "", 20);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("3", badge.getText().toString());

		// Marking everything read must hide the badge without any new load.
		AppManager.getInstance(mContext).setFriendRequestsAllRead();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.GONE;
			}
		});
		// Loading the same requests again must not bring back their unread state.
		AppManager.getInstance(mContext).getFriendRequestFromServer(true, 0, "", 0, "", 20);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pending list shows when the second load has been stored, since the hidden
				// badge gives no signal.
				return AppManager.getInstance(mContext).getUserPendingFriendRequests().size() == 1;
			}
		});
		assertEquals(0, AppManager.getInstance(mContext).getUnreadNotificationMessageCount());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void aRequestsTypeFollowsItsStatusAndWhoIsLooking() {
		// Each row holds a status, then the type seen by the sender (id 1), then the type seen by
		// the recipient (id 4). For example, an accepted request reads as friend accepted to the
		// sender and as user accepted to the recipient.
		int[][] statusSenderRecipient = {
				{ UserFriendRequest.STATUS_WAITING, UserFriendRequest.TYPE_USER_SENT, UserFriendRequest.TYPE_FRIEND_SENT },
				{ UserFriendRequest.STATUS_ACCEPTED, UserFriendRequest.TYPE_FRIEND_ACCEPTED, UserFriendRequest.TYPE_USER_ACCEPTED },
				{ UserFriendRequest.STATUS_IGNORED, UserFriendRequest.TYPE_FRIEND_REJECTED, UserFriendRequest.TYPE_USER_REJECTED },
				{ UserFriendRequest.STATUS_CANCELED, UserFriendRequest.TYPE_UNKNOWN, UserFriendRequest.TYPE_UNKNOWN },
				{ UserFriendRequest.STATUS_NONE, UserFriendRequest.TYPE_UNKNOWN, UserFriendRequest.TYPE_UNKNOWN } };
		UserFriendRequest request = new UserFriendRequest();
		request.setSenderId(1);
		request.setRecipientId(4);
		for (int[] row : statusSenderRecipient) {
			request.setStatus(row[0]);
			assertEquals(row[1], request.getRequestType(1));
			assertEquals(row[2], request.getRequestType(4));
		}

		// a row tapped before a request is bound does nothing (no listener is set either)
		FriendRequestRow row = new FriendRequestRow(mContext);
		row.findViewById(R.id.notification_accept).performClick();
		row.findViewById(R.id.notification_decline).performClick();
	}

	/** A seed user signed in (in place of any other), then the app started and its chat logged in. */
	private ContentActivity startSignedIn(final String email, String password) throws Exception {
		signIn(email, password);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AppManager appManager = AppManager.getInstance(mContext);
				// The sign-in and its data sync must both be done before the activity starts, so
				// the screens read this user's data.
				return email.equals(appManager.getCurrentUser().getEmail()) && !appManager.isSyncingUserData;
			}
		});
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().visible().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The chat login is awaited because accept and decline answers are checked through
				// chat messages.
				return QBChatService.getInstance().isLoggedIn();
			}
		});
		return activity;
	}

	/** Waits for the tab's list to show the rows loaded from the server. */
	private ListView showList(final ContentActivity activity, final int listId, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is looked up on each poll because it may not exist yet, and until then
				// the lookup gives null.
				ListView list = (ListView) activity.findViewById(listId);
				// getChildCount counts the rows laid out, so rows must equal the number drawn, not
				// just the number loaded.
				return list != null && list.getChildCount() == rows;
			}
		});
		return (ListView) activity.findViewById(listId);
	}

	/**
	 * Returns the first row whose action text matches, or null when none does, which lets waits
	 * poll for a row.
	 */
	private static View rowOf(ListView list, String action) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (action.equals(actionOf(list, i))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String actionOf(ListView list, int position) {
		// Reads the notification_action text of the child at this index; an index past the drawn
		// rows fails with an exception.
		return ((TextView) list.getChildAt(position).findViewById(R.id.notification_action)).getText().toString();
	}
}
