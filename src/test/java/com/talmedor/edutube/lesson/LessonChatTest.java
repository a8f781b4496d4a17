/*
 * Tests the chat room of lesson 1, which its screen joins when opened and leaves when destroyed.
 * Bob seeds 25 older room messages; the screen shows the newest 20, and load-more brings in the
 * rest. Bob's new text, sticker and photo arrive in order, and Alice's own text, sticker and photo
 * reach Bob. After the screen closes, only Bob's private message is still broadcast. A second test
 * points the server at an unreachable host and expects the join failure dialog.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.EditText;

import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.chat.ChatMessage;
import com.talmedor.edutube.chat.ChatPeer;
import com.talmedor.edutube.chat.ChatTestCase;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.shop.StickerProduct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LessonChatTest extends ChatTestCase {
	/**
	 * The room's address on the local chat server; Bob joins it directly, while Alice reaches it
	 * through the lesson screen.
	 */
	private static final String ROOM = "lesson_1@muc.127.0.0.1";

	@Test
	public void theLessonRoomPagesItsHistoryCarriesTextsStickersAndPhotosAndIsLeftOnClose() throws Exception {
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		bob.joinRoom(ROOM);
		long earlier = System.currentTimeMillis() - 3600 * 1000L;
		// The 25 messages are a minute apart starting an hour back, so Note 1 is the oldest and
		// Note 25 the newest.
		for (int i = 1; i <= 25; i++) {
			bob.sendToRoom(ROOM, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 1, "Note " + i, earlier + i * 60000L, "lesson_id", "1"));
		}
		// Draining Bob's copies first means later receive calls see only what Alice sends.
		bob.receive(); // his own copies
		startChat("alice@example.com", "alice2024");
		AppManager appManager = AppManager.getInstance(mContext);
		StickerProduct happyCats = buyStickerSet(1);
		// The set is bought and downloaded before the room opens, so its grid later shows three
		// stickers.
		appManager.downloadStickers(happyCats);
		waitFor(() -> appManager.hasUserDownloadStickers(happyCats));

		ActivityController<LessonChatActivity> controller = Robolectric.buildActivity(LessonChatActivity.class, lessonChatIntent()).setup();
		LessonChatActivity room = controller.get();
		StickyListHeadersListView messages = room.findViewById(R.id.conversation_list_view);
		// The first page holds the newest 20 of 25, Note 6 to Note 25, so item 0 is Note 6.
		waitFor(() -> messages.getAdapter().getCount() == 20);
		assertTrue(shown(room).startsWith("[Greetings]"));
		assertEquals("Note 6", ((ChatMessage) messages.getAdapter().getItem(0)).getText());
		room.findViewById(R.id.load_more_button).performClick();
		waitFor(() -> messages.getAdapter().getCount() == 25);
		assertEquals("Note 1", ((ChatMessage) messages.getAdapter().getItem(0)).getText());
		// Once the whole history is in, the list carries no header views.
		assertEquals(0, messages.getHeaderViewsCount());

		long now = System.currentTimeMillis();
		// Bob uploads a three-byte file and sends its id in the photo message below.
		int blobId = bob.upload("bob.jpg", new byte[] { 1, 2, 3 });
		bob.sendToRoom(ROOM, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 1, "Who is here?", now, "lesson_id", "1"));
		bob.sendToRoom(ROOM, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 101, "1|2|sticker_2.png", now, "lesson_id", "1",
				"file_dimension", "120x120"));
		bob.sendToRoom(ROOM, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 2, null, now, "lesson_id", "1",
				"file_id", String.valueOf(blobId), "file_name", "bob.jpg", "file_dimension", "80x60"));
		// 25 + 3 = 28: the text, sticker and photo land at positions 25, 26 and 27, in sending
		// order.
		waitFor(() -> messages.getAdapter().getCount() == 28);
		assertEquals("Who is here?", ((ChatMessage) messages.getAdapter().getItem(25)).getText());
		assertEquals(ChatMessage.TYPE_STICKER, ((ChatMessage) messages.getAdapter().getItem(26)).getType());
		assertEquals(blobId, ((ChatMessage) messages.getAdapter().getItem(27)).getFileId());
		// Drains what Bob has received so far, so the next receive returns Alice's text.
		receive(bob);

		((EditText) room.findViewById(R.id.chat_input_box)).setText("Me!");
		room.findViewById(R.id.chat_input_bar_icon_send).performClick();
		JSONObject text = receive(bob).get(0);
		assertEquals("Me!", text.getString("body"));
		assertEquals("1", text.getJSONObject("properties").getString("lesson_id"));

		room.findViewById(R.id.chat_input_bar_icon_emo).performClick();
		GridView stickers = room.findViewById(R.id.chat_sticker_gridview);
		waitFor(() -> stickers.getChildCount() == 3);
		// Child 0 is the set's first sticker, so the body starts 1|1|.
		stickers.getChildAt(0).findViewById(R.id.sticker_image_view).performClick();
		assertTrue(receive(bob).get(0).getString("body").startsWith("1|1|"));

		room.findViewById(R.id.chat_input_bar_icon_file).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		// Answers the picker with a 160x120 bitmap in the data extra, which the screen uploads and
		// sends as a type 2 message.
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		JSONObject photo = receive(bob).get(0).getJSONObject("properties");
		assertEquals("2", photo.getString("msg_type"));
		assertTrue(bob.download(photo.getInt("file_id")).length > 0);
		// 28 plus Alice's text, sticker and photo gives 31.
		assertEquals(31, messages.getAdapter().getCount());

		// closed, the room is left: Bob's next room message no longer arrives, his private one does
		controller.pause().stop().destroy();
		// Recording starts only after destroy, so only what arrives after the room is left is
		// heard.
		List<Intent> heard = recordBroadcasts("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE",
				"com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
		bob.sendToRoom(ROOM, bob.message(ChatManager.CHAT_TYPE_LESSON_ROOM, 1, "Still there?", System.currentTimeMillis(), "lesson_id", "1"));
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_PRIVATE, 1, "Bye", System.currentTimeMillis(), "recipient_user_id", "1"));
		waitFor(() -> heard.size() > 0);
		// Of Bob's two sends, only the private one produces a broadcast; the room message sent
		// first is not heard.
		assertEquals(1, heard.size());
		assertEquals("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE", heard.get(0).getAction());
	}

	@Test
	public void aFailedJoinShowsTheCodesDialog() throws Exception {
		startChat("alice@example.com", "alice2024");
		Intent intent = lessonChatIntent();
		// The host is changed after the intent is built, so the screen's join request goes to port
		// 1 on loopback and fails.
		PreferenceUtils.getInstance(mContext).saveValueForKey("SERVER_HOST", "http://127.0.0.1:1/");
		LessonChatActivity room = Robolectric.buildActivity(LessonChatActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(room.getString(R.string.LESSON_CHATROOM_JOIN_FAIL), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The intent lesson details builds for its (hidden) chat room button: the lesson "Greetings". */
	private Intent lessonChatIntent() throws Exception {
		AppManager appManager = AppManager.getInstance(mContext);
		// Lesson data arrives after sign-in, so the list is waited for before it is read.
		waitFor(() -> appManager.loadAllLessonCellData().size() > 0);
		Lesson greetings = null;
		// Keeps the cell whose lesson id is 1; greetings stays null if no cell matches.
		for (LessonCellData cellData : appManager.loadAllLessonCellData()) {
			greetings = (cellData.getLesson().getLessonId() == 1) ? cellData.getLesson() : greetings;
		}
		return new Intent(mContext, LessonChatActivity.class).putExtra(LessonChatActivity.INTENT_EXTRA_LESSON, greetings);
	}
}
