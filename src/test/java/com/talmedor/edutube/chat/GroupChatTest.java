/*
 * Exercises group chat rooms through their screens, with Bob, Carol and Dave as peers on the test
 * chat server. A text sent in Study Group carries room_id 1 and reaches both other members, and a
 * member's reply shows beside it. Creating a group checks for a name first and then for a friend
 * before it sends invitations and lists the new group. The creator renames the group, invites a
 * friend and leaves, and each change reaches members as a request message. A member who is not the
 * creator sees no invite button.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class GroupChatTest extends ChatTestCase {

	@Test
	public void aGroupTextReachesEveryMemberAndAMembersTextShows() throws Exception {
		startChat("alice@example.com", "alice2024");
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		ChatPeer carol = new ChatPeer(mChatServer.getPort(), 3, "Carol");
		// openChat clicks the list row whose text starts with the name, so the group's row must
		// begin with Study Group.
		GroupChatActivity group = openChat(GroupChatActivity.class, "Study Group");

		((EditText) group.findViewById(R.id.chat_input_box)).setText("Quiz at eight");
		group.findViewById(R.id.chat_input_bar_icon_send).performClick();
		// Each member's peer gets its own copy of the one message, tagged with the room.
		for (ChatPeer member : new ChatPeer[] { bob, carol }) {
			JSONObject message = receive(member).get(0);
			assertEquals("Quiz at eight", message.getString("body"));
			assertEquals("1", message.getJSONObject("properties").getString("room_id"));
		}

		// Carol's message is tagged room_id 1, the room Alice's text carried, so it lands in the
		// open group screen.
		carol.send(1001, carol.message(ChatManager.CHAT_TYPE_USER_ROOM, 1, "See you there", System.currentTimeMillis(), "room_id", "1"));
		View messages = group.findViewById(R.id.conversation_list_view);
		waitFor(() -> shown(messages).contains("[Carol][See you there]"));
		assertTrue(shown(messages).contains("[Alice][Quiz at eight]"));
	}

	@Test
	public void aNewGroupNeedsANameAndAFriendThenItsInvitationsReachTheMembers() throws Exception {
		startChat("alice@example.com", "alice2024");
		ChatPeer carol = new ChatPeer(mChatServer.getPort(), 3, "Carol");
		mMain.findViewById(R.id.header_button_right).performClick();
		mMain.findViewById(R.id.chatlist_invite_button).performClick();
		GroupChatCreateActivity create = start(GroupChatCreateActivity.class, shadowOf(mMain).getNextStartedActivity());

		// With neither a name nor a friend, the empty-name toast comes first; the empty-room toast
		// only appears once a name is set.
		create.findViewById(R.id.header_button_right).performClick();
		assertEquals(create.getString(R.string.GROUP_CHAT_CREATE_EMPTY_GROUP_NAME), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.group_create_group_name_edittext)).setText("Piano Pals");
		create.findViewById(R.id.header_button_right).performClick();
		assertEquals(create.getString(R.string.GROUP_CHAT_CREATE_EMPTY_ROOM), ShadowToast.getTextOfLatestToast());

		// The invite button starts the friend picker for a result, which pickFriends plays
		// through.
		create.findViewById(R.id.group_create_invite_friend_button).performClick();
		pickFriends(create, "Carol");
		assertTrue(shown(create.findViewById(R.id.group_create_selected_friend_listview)).contains("[Carol]"));
		create.findViewById(R.id.header_button_right).performClick();

		// Carol is the only peer here, so the first thing she receives is the invitation.
		JSONObject invitation = receive(carol).get(0).getJSONObject("properties");
		assertEquals(ChatManager.CHAT_REQUEST_YES, invitation.getString(ChatManager.KEY_CHAT_REQUEST));
		assertEquals(String.valueOf(ChatManager.REQUEST_TYPE_CHATROOM_INVITE), invitation.getString(ChatManager.KEY_REQUEST_TYPE));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(create.getString(R.string.GROUP_CHAT_CREATE_ROOM_CREATE_SUCCESS), shadowOf(done).getMessage());
		// Confirming the dialog and then idling the main looper lets the create screen finish
		// before the check.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(create.isFinishing());
		ListView list = mMain.findViewById(R.id.chatlist_friend_list);
		waitFor(() -> shown(list).contains("[Piano Pals]"));
	}

	@Test
	public void theCreatorRenamesInvitesAndLeavesAndTheMembersAreTold() throws Exception {
		signInAndSyncChat("alice@example.com", "alice2024");
		AppManager appManager = AppManager.getInstance(mContext);
		appManager.updateFriendRequest(4, 1, 1004, 3); // Alice takes Dave's friend request
		// Three friends means the accepted request is stored; the main screen is started only
		// afterwards, so Dave is already a friend when it is built.
		waitFor(() -> appManager.loadAllFriendData(new ArrayList<Integer>()).size() == 3);
		startMain();
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		ChatPeer dave = new ChatPeer(mChatServer.getPort(), 4, "Dave");
		GroupChatActivity group = openChat(GroupChatActivity.class, "Study Group");
		// The group screen's right header button starts the group info screen.
		group.findViewById(R.id.header_button_right).performClick();
		GroupChatInfoActivity info = start(GroupChatInfoActivity.class, shadowOf(group).getNextStartedActivity());
		// The exact string fixes the info screen's order: title, name, invite button, then members
		// Alice, Bob and Carol, then the leave button. Dave is not yet a member.
		assertEquals("[Group info][Study Group][Invite friends][Alice][Bob][Carol][Leave the group]", shown(info));

		// The same edit button is clicked twice: once to start editing the name and once to save
		// it.
		info.findViewById(R.id.group_info_name_edit_button).performClick();
		((EditText) info.findViewById(R.id.group_info_name_edittext)).setText("Study Club");
		info.findViewById(R.id.group_info_name_edit_button).performClick();
		waitFor(() -> info.getString(R.string.GROUP_CHAT_INFO_UPDATE_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
		// The open group screen follows the rename, so its shown text now begins with the new
		// name.
		waitFor(() -> shown(group).startsWith("[Study Club]"));

		info.findViewById(R.id.group_info_invite_friend_button).performClick();
		pickFriends(info, "Dave");
		waitFor(() -> info.getString(R.string.GROUP_CHAT_INFO_INVITE_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
		// Both Dave, the invitee, and Bob, an existing member, receive a request message for the
		// invitation.
		assertEquals(ChatManager.CHAT_REQUEST_YES, receive(dave).get(0).getJSONObject("properties").getString(ChatManager.KEY_CHAT_REQUEST));
		assertEquals(ChatManager.CHAT_REQUEST_YES, receive(bob).get(0).getJSONObject("properties").getString(ChatManager.KEY_CHAT_REQUEST));
		// Dave now follows Carol in the member list.
		assertTrue(shown(info).contains("[Carol][Dave]"));

		info.findViewById(R.id.group_info_leave_group).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm text is formatted with the new name, which shows that the rename reached
		// this dialog.
		assertEquals(info.getString(R.string.GROUP_CHAT_INFO_CONFIRM_LEAVE, "Study Club"), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ChatManager.CHAT_REQUEST_YES, receive(bob).get(0).getJSONObject("properties").getString(ChatManager.KEY_CHAT_REQUEST));
		assertTrue(info.isFinishing());
		assertTrue(group.isFinishing());
		// Matching on Study covers both the old and the new name, so neither may remain in the
		// chat list.
		waitFor(() -> !shown(mMain.findViewById(R.id.chatlist_friend_list)).contains("Study"));
	}

	@Test
	public void onlyTheCreatorMayInvite() throws Exception {
		// Signing in is enough here; the info screen is built straight from the stored room 1 and
		// its members.
		signIn("bob@example.com", "bob12345");
		AppManager appManager = AppManager.getInstance(mContext);
		waitFor(() -> appManager.getChatroomById(1) != null);
		Intent intent = new Intent(mContext, GroupChatInfoActivity.class)
				.putParcelableArrayListExtra(GroupChatInfoActivity.CHATROOM_MEMBERS, new ArrayList<UserChatroomMember>(appManager.loadGroupMemberForRoom(1)))
				.putExtra(GroupChatInfoActivity.CHATROOM, appManager.getChatroomById(1));
		GroupChatInfoActivity info = start(GroupChatInfoActivity.class, intent);
		// Bob is not the room's creator, so the invite button is gone rather than merely hidden.
		assertEquals(View.GONE, info.findViewById(R.id.group_info_invite_friend_button).getVisibility());
	}

	/** Ticks the named friends on the invite screen the activity started and hands its result back. */
	private void pickFriends(android.app.Activity activity, String... names) throws Exception {
		// The picker was started for a result; its request intent both starts it here and is used
		// to hand back the answer.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		GroupChatInviteActivity invite = start(GroupChatInviteActivity.class, request.intent);
		ListView friends = invite.findViewById(R.id.group_invite_friend_listview);
		waitFor(() -> friends.getChildCount() > 0);
		// Every row whose text starts with a listed name is clicked; a name that matches no row is
		// silently skipped.
		for (int i = 0; i < friends.getChildCount(); i++) {
			for (String name : names) {
				if (shown(friends.getChildAt(i)).startsWith("[" + name + "]")) {
					friends.getChildAt(i).performClick();
				}
			}
		}
		// The right header button confirms the picks and sets the picker's result. That result is
		// handed to the calling activity by hand, then the looper idles so its handling runs.
		invite.findViewById(R.id.header_button_right).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
