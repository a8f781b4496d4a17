/*
 * Drives private text chat between Alice and a simulated peer, Bob, on the test chat server. In
 * the first test Bob sends a message dated a day back, and the header shows one unread. Opening
 * the chat shows the message under its GMT+8 day header and clears the count. Alice's reply
 * reaches Bob, and both messages are stored. The second test checks that a whitespace-only text is
 * not sent, and that a failed send keeps the typed text.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.database.DataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChatTest extends ChatTestCase {

	@Test
	public void textsGoBothWaysAndTheFriendsShowsUnderItsDayAsUnreadTillSeen() throws Exception {
		startChat("alice@example.com", "alice2024");
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		// One day back, 86,400,000 ms, so the message falls under yesterday's day header rather
		// than today's.
		long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_PRIVATE, 1, "Hi Alice", yesterday, "recipient_user_id", "1"));
		TextView unread = mMain.findViewById(R.id.header_notif_count_right);
		waitFor(() -> unread.isShown() && unread.getText().toString().equals("1"));

		ChatActivity chat = openChat(ChatActivity.class, "Bob");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd EE");
		// The expected header is formatted in GMT+8; a formatter in the default zone could land on
		// another day near midnight and fail the match.
		day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		assertTrue(shown(chat), shown(chat).contains("[Bob][Hi Alice]"));
		assertTrue(shown(chat), shown(chat).contains("[" + day.format(new Date(yesterday)) + "]"));
		waitFor(() -> !unread.isShown());

		EditText input = chat.findViewById(R.id.chat_input_box);
		input.setText("Hello Bob");
		chat.findViewById(R.id.chat_input_bar_icon_send).performClick();
		JSONObject sent = receive(bob).get(0);
		assertEquals("Hello Bob", sent.getString("body"));
		// 1001 is the same number Bob's send was given to reach Alice, so the reply comes from
		// that side.
		assertEquals(1001, sent.getInt("sender_id"));
		assertEquals("", input.getText().toString());
		assertTrue(shown(chat), shown(chat).contains("[Alice][Hello Bob]"));
		// Two stored messages between users 1 and 2: Bob's incoming one and Alice's reply.
		assertEquals(2, DataManager.getInstance(mContext).getChatMessageCount(1, 2));
	}

	@Test
	public void aBlankTextIsNotSentAndAFailedSendKeepsTheText() throws Exception {
		startChat("alice@example.com", "alice2024");
		ChatActivity chat = openChat(ChatActivity.class, "Bob");
		EditText input = chat.findViewById(R.id.chat_input_box);

		input.setText("  \n ");
		chat.findViewById(R.id.chat_input_bar_icon_send).performClick();
		assertEquals(0, DataManager.getInstance(mContext).getChatMessageCount(1, 2));

		// Points the API host at port 1 on the loopback address, so the send's request fails and
		// the failure path runs.
		System.setProperty("quickblox.api.host", "http://127.0.0.1:1");
		input.setText("Are you there?");
		chat.findViewById(R.id.chat_input_bar_icon_send).performClick();
		assertEquals(chat.getString(R.string.CHAT_SEND_MESSAGE_FAIL), ShadowToast.getTextOfLatestToast());
		assertEquals("Are you there?", input.getText().toString());
		// The failed text must not appear among the conversation's messages.
		assertTrue(!shown(chat.findViewById(R.id.conversation_list_view)).contains("[Are you there?]"));
	}
}
