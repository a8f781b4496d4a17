/*
 * Tests how ChatManager handles incoming chat traffic and how the chat screens page through
 * messages. In the first test a second user sends private, room and request messages through the
 * test chat server, and the test checks which broadcasts fire and what is stored. The other tests
 * seed the database directly, then read the conversation list's day headers and its loading of
 * older messages twenty at a time.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talmedor.edutube.R;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChatManagerTest extends ChatTestCase {
	/**
	 * Common prefix of the broadcast actions that the first test records.
	 */
	private static final String PREFIX = "com.talmedor.edutube.BROADCAST_MSG_";

	@Test
	public void processMessageKeepsAndAnnouncesEachChatTypeAndOnlyAnnouncesRequests() throws Exception {
		startChat("alice@example.com", "alice2024");
		// Recording is set up before any send, so no broadcast from the messages below can come
		// too early to catch.
		List<Intent> heard = recordBroadcasts(PREFIX + "CHAT_MESSAGE_DID_RECEIVE", PREFIX + "GROUP_CHAT_MESSAGE_DID_RECEIVE",
				PREFIX + "USER_FRIEND_REQUEST_DID_RECEIVE", PREFIX + "CHATROOM_REQUEST_DID_RECEIVE");
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		long now = System.currentTimeMillis();
		// a lesson room message sent as a private one has no case
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 1, "Wrong way", now, "lesson_id", "1"));
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_PRIVATE, 1, "Hi", now, "recipient_user_id", "1"));
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_USER_ROOM, 1, "Hi all", now, "room_id", "1"));
		for (int requestType : new int[] { ChatManager.REQUEST_TYPE_ADD_FRIEND, ChatManager.REQUEST_TYPE_UPDATE,
				ChatManager.REQUEST_TYPE_CHATROOM_INVITE }) {
			bob.send(1001, new JSONObject().put("body", "").put("properties", new JSONObject()
					.put(ChatManager.KEY_CHAT_REQUEST, ChatManager.CHAT_REQUEST_YES)
					.put(ChatManager.KEY_REQUEST_TYPE, String.valueOf(requestType)).put("sender_user_id", "1002")));
		}
		// Six messages go out, but four broadcasts are expected. The misrouted lesson room message
		// adds none. The chatroom invite's broadcast directly follows the friend request's, so the
		// update request must add none of the recorded actions either.
		waitFor(() -> heard.size() == 4);
		assertEquals(PREFIX + "CHAT_MESSAGE_DID_RECEIVE", heard.get(0).getAction());
		ChatMessage message = heard.get(0).getParcelableExtra("dataObject");
		assertEquals("Hi", message.getText());
		// Bob's message is kept as incoming on the receiving side.
		assertEquals(ChatMessage.SEND_TYPE_INCOMING, message.getSendType());
		assertEquals(PREFIX + "GROUP_CHAT_MESSAGE_DID_RECEIVE", heard.get(1).getAction());
		GroupChatMessage groupMessage = heard.get(1).getParcelableExtra("dataObject");
		assertEquals(1, groupMessage.getRoomId());
		assertEquals(PREFIX + "USER_FRIEND_REQUEST_DID_RECEIVE", heard.get(2).getAction());
		assertEquals(PREFIX + "CHATROOM_REQUEST_DID_RECEIVE", heard.get(3).getAction());
		// only the two chat messages are kept, unread
		User alice = AppManager.getInstance(mContext).getCurrentUser();
		// One stored message between users 1 and 2 and one in room 1; the two together make the
		// unread count of 2.
		assertEquals(1, DataManager.getInstance(mContext).getChatMessageCount(1, 2));
		assertEquals(1, DataManager.getInstance(mContext).getGroupChatMessageCount(1, 1));
		assertEquals(2, ChatManager.getInstance(mContext).getUnreadChatMessageCount(alice));
	}

	@Test
	public void messagesAreGroupedUnderTheDayOfTheirSendingTime() throws Exception {
		signIn("alice@example.com", "alice2024");
		// Two times on one day, one on the next day and one that does not parse. Each text equals
		// its time, so the rows are easy to tell apart.
		for (String time : new String[] { "2026-03-01 00:00:05", "2026-03-01 23:59:59", "2026-03-02 08:00:00", "not a time" }) {
			DataManager.getInstance(mContext).insertChatMessage(message(1, 2, time, time));
		}
		ChatActivity chat = start(ChatActivity.class, friendChatIntent());
		StickyListHeadersListView messages = chat.findViewById(R.id.conversation_list_view);
		waitFor(() -> messages.getAdapter().getCount() == 4);
		StickyListHeadersAdapter adapter = messages.getAdapter();
		String[] headers = new String[4];
		for (int i = 0; i < 4; i++) {
			// Pairs each row's header id with its rendered header, so one string checks both.
			headers[i] = adapter.getHeaderId(i) + " " + shown(adapter.getHeaderView(i, null, messages));
		}
		// The header id is the day written as year, month and day digits. Both times of the first
		// day share it however far apart they fall in that day, and the unparsable time gets id 0
		// and an empty header.
		assertEquals("20260301 [2026-03-01 Sun]", headers[0]);
		assertEquals(headers[0], headers[1]);
		assertEquals("20260302 [2026-03-02 Mon]", headers[2]);
		assertEquals("0 []", headers[3]);
	}

	@Test
	public void olderMessagesLoadTwentyAtATimeTillNoneAreLeft() throws Exception {
		signIn("alice@example.com", "alice2024");
		// 45 messages from Bob make two full pages of 20 and a last page of 5.
		for (int i = 1; i <= 45; i++) {
			DataManager.getInstance(mContext).insertChatMessage(message(2, 1, "Note " + i, "2026-03-01 10:00:00"));
		}
		ChatActivity chat = start(ChatActivity.class, friendChatIntent());
		StickyListHeadersListView messages = chat.findViewById(R.id.conversation_list_view);
		for (int shown : new int[] { 20, 40, 45 }) {
			waitFor(() -> messages.getAdapter().getCount() == shown);
			// The oldest shown note is 46 minus the count: Note 26 after 20, Note 6 after 40 and
			// Note 1 after 45.
			assertEquals("Note " + (46 - shown), ((ChatMessage) messages.getAdapter().getItem(0)).getText());
			// There is one list header while older messages remain and none once all 45 are shown,
			// and load more is clicked only in the first case.
			assertEquals(shown < 45 ? 1 : 0, messages.getHeaderViewsCount());
			if (shown < 45) {
				chat.findViewById(R.id.load_more_button).performClick();
			}
		}
		// what was shown counts as read
		assertEquals(0, ChatManager.getInstance(mContext).getUnreadChatMessageCount(AppManager.getInstance(mContext).getCurrentUser()));

		AppManager appManager = AppManager.getInstance(mContext);
		// The group chat intent needs the room object itself, which becomes available only after
		// some delay, hence the wait.
		waitFor(() -> appManager.getChatroomById(1) != null);
		for (int i = 1; i <= 21; i++) {
			GroupChatMessage groupMessage = new GroupChatMessage();
			groupMessage.setType(ChatMessage.TYPE_TEXT);
			groupMessage.setSendType(ChatMessage.SEND_TYPE_INCOMING);
			groupMessage.setSenderUserId(3);
			groupMessage.setRoomId(1);
			groupMessage.setText("Step " + i);
			groupMessage.setSendingTime("2026-03-01 10:00:00");
			DataManager.getInstance(mContext).insertGroupChatMessage(groupMessage);
		}
		GroupChatActivity group = start(GroupChatActivity.class, new Intent(mContext, GroupChatActivity.class)
				.putExtra(GroupChatActivity.INTENT_EXTRA_CHATROOM, appManager.getChatroomById(1)));
		StickyListHeadersListView groupMessages = group.findViewById(R.id.conversation_list_view);
		// With 21 messages the first page shows 20, and one click loads the last one, Step 1,
		// after which the list header is gone.
		waitFor(() -> groupMessages.getAdapter().getCount() == 20);
		group.findViewById(R.id.load_more_button).performClick();
		waitFor(() -> groupMessages.getAdapter().getCount() == 21);
		assertEquals("Step 1", ((ChatMessage) groupMessages.getAdapter().getItem(0)).getText());
		assertEquals(0, groupMessages.getHeaderViewsCount());
	}

	private ChatMessage message(int senderId, int recipientId, String text, String sendingTime) {
		ChatMessage message = new ChatMessage();
		message.setType(ChatMessage.TYPE_TEXT);
		// Sender 1 is taken as the local side, so messages from user 1 are outgoing and those from
		// any other user are incoming.
		message.setSendType(senderId == 1 ? ChatMessage.SEND_TYPE_OUTGOING : ChatMessage.SEND_TYPE_INCOMING);
		message.setSenderUserId(senderId);
		message.setRecipientUserId(recipientId);
		message.setText(text);
		message.setSendingTime(sendingTime);
		return message;
	}

	/** The chat with Bob as the chat list opens it. */
	private Intent friendChatIntent() throws Exception {
		AppManager appManager = AppManager.getInstance(mContext);
		// Waits until both friends are loaded; the first one is the friend these tests chat with,
		// passed under the same extra the chat list uses.
		waitFor(() -> appManager.loadAllFriendData(new ArrayList<Integer>()).size() == 2);
		return new Intent(mContext, ChatActivity.class).putExtra(ChatActivity.INTENT_EXTRA_FRIEND,
				appManager.loadAllFriendData(new ArrayList<Integer>()).get(0));
	}
}
