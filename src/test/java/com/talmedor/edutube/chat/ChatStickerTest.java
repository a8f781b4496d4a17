/*
 * Checks the sticker path of a private chat. After Alice buys sticker set 1, the emoji button
 * opens the sticker panel, and its download button fills the grid with three stickers. Tapping the
 * second sticker sends Bob a type 101 message whose body starts 1|2|. The message then shows in
 * the conversation as an image, not as text.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.talmedor.edutube.R;

import org.json.JSONObject;
import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChatStickerTest extends ChatTestCase {

	@Test
	public void aStickerOfABoughtSetIsSentOnceTheSetIsDownloaded() throws Exception {
		startChat("alice@example.com", "alice2024");
		buyStickerSet(1);

		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		ChatActivity chat = openChat(ChatActivity.class, "Bob");
		chat.findViewById(R.id.chat_input_bar_icon_emo).performClick();
		assertTrue(chat.findViewById(R.id.chat_sticker_view).isShown());
		View download = chat.findViewById(R.id.chat_sticker_download_button);
		// The download button appears asynchronously, so the test waits for it instead of
		// asserting it at once.
		waitFor(download::isShown);
		download.performClick();
		GridView stickers = chat.findViewById(R.id.chat_sticker_gridview);
		// Three cells means the downloaded set has filled the grid; child 1 below is its second
		// sticker.
		waitFor(() -> stickers.getChildCount() == 3);
		stickers.getChildAt(1).findViewById(R.id.sticker_image_view).performClick();

		JSONObject sticker = receive(bob).get(0);
		assertEquals("101", sticker.getJSONObject("properties").getString("msg_type"));
		assertEquals("120x120", sticker.getJSONObject("properties").getString("file_dimension"));
		assertTrue(sticker.getString("body"), sticker.getString("body").startsWith("1|2|"));
		StickyListHeadersListView messages = chat.findViewById(R.id.conversation_list_view);
		// Only the sticker is in this conversation, so position 0 is the message just sent.
		assertEquals(1, messages.getAdapter().getCount());
		View sent = messages.getAdapter().getView(0, null, messages);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.chat_message_image).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.chat_message_text_view).getVisibility());
	}
}
