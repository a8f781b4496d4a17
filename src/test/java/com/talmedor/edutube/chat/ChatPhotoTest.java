/*
 * Tests sending and receiving photos in a private chat. Each pick result is handed back as an
 * activity result: a cancel, an empty camera result, a media store picture, a camera bitmap and a
 * document provider picture. The second user's poll then shows what went out. A small content
 * provider answers every media query with one file path. The sent photos are opened in the viewer
 * and saved to the download folder, and a photo sent by the friend is fetched from the chat
 * server.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.utils.AsyncBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChatPhotoTest extends ChatTestCase {

	/** The media store a gallery pick points into: it knows one picture, the file at sPath. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The path that query answers with; it is set before the provider is registered and read
		 * on every query.
		 */
		static String sPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Ignores the URI, projection and selection and returns one row whose data column
			// holds sPath, which turns the gallery URI into a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { sPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not expected here, so insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPickedOrTakenPhotoIsUploadedAndBothSidesOpenAndSaveIt() throws Exception {
		startChat("alice@example.com", "alice2024");
		ChatPeer bob = new ChatPeer(mChatServer.getPort(), 2, "Bob");
		ChatActivity chat = openChat(ChatActivity.class, "Bob");
		StickyListHeadersListView messages = chat.findViewById(R.id.conversation_list_view);

		// a cancelled pick sends nothing
		chat.findViewById(R.id.chat_input_bar_icon_file).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// Handing the result back through the shadow runs the chat's result handling as a real
		// pick would.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, messages.getAdapter().getCount());

		// so does a camera result that carries nothing
		chat.findViewById(R.id.chat_input_bar_icon_file).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		assertEquals(0, messages.getAdapter().getCount());

		// the gallery hands back a media store picture, 640x480, sent scaled to 512x384
		File picture = new File(mContext.getCacheDir(), "IMG_0007.png");
		// The picture is 640x480 and goes out 512 wide, keeping its shape: 480 × 512 / 640 = 384
		// high.
		writeImage(640, 480, Bitmap.CompressFormat.PNG, picture);
		MediaStoreProvider.sPath = picture.getAbsolutePath();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		chat.findViewById(R.id.chat_input_bar_icon_file).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		JSONObject photo = receive(bob).get(0).getJSONObject("properties");
		assertEquals("2", photo.getString("msg_type"));
		assertEquals("512x384", photo.getString("file_dimension"));
		File sentFile = new File(ChatManager.getInstance(mContext).getImageFilePath(photo.getString("file_name")));
		// The blob the friend downloads must match the local sent file byte for byte.
		assertArrayEquals(Files.readAllBytes(sentFile.toPath()), bob.download(photo.getInt("file_id")));

		// the sender opens the first photo and saves it to the download folder
		ChatPhotoActivity viewer = openPhoto(chat, messages, 0, 512);
		viewer.findViewById(R.id.header_button_right).performClick();
		// The saved copy keeps the sent file name under Download, and the toast names that path.
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/" + photo.getString("file_name"));
		assertArrayEquals(Files.readAllBytes(sentFile.toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals(viewer.getString(R.string.CHAT_PHOTO_SAVED, "/Download/" + photo.getString("file_name")),
				ShadowToast.getTextOfLatestToast());

		// the camera hands back a small bitmap
		chat.findViewById(R.id.chat_input_bar_icon_file).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		// The 160x120 camera bitmap goes out at its own size; the two failed picks added no rows,
		// hence a count of 2.
		assertEquals("160x120", receive(bob).get(0).getJSONObject("properties").getString("file_dimension"));
		assertEquals(2, messages.getAdapter().getCount());

		// a document picker's picture has no file path: it is read through its provider
		File document = new File(mContext.getFilesDir(), "tmp/IMG_0008.png");
		document.getParentFile().mkdirs();
		writeImage(300, 200, Bitmap.CompressFormat.PNG, document);
		chat.findViewById(R.id.chat_input_bar_icon_file).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(mContext, "com.talmedor.edutube.fileprovider", document)));
		// The 300x200 document picture is sent at its own size.
		assertEquals("300x200", receive(bob).get(0).getJSONObject("properties").getString("file_dimension"));

		// a photo from the friend is fetched from the chat server when shown and opened
		File bobsPicture = new File(mContext.getCacheDir(), "bob.jpg");
		writeImage(80, 60, Bitmap.CompressFormat.JPEG, bobsPicture);
		int blobId = bob.upload("bob.jpg", Files.readAllBytes(bobsPicture.toPath()));
		// msg_type 2 matches the photos sent above, and the file fields point the receiver at
		// Bob's uploaded blob.
		bob.send(1001, bob.message(ChatManager.CHAT_TYPE_PRIVATE, 2, null, System.currentTimeMillis(), "recipient_user_id", "1",
				"file_id", String.valueOf(blobId), "file_name", "bob.jpg", "file_dimension", "80x60"));
		// Three sent photos plus Bob's make four rows; his is last, at position 3, and is shown 80
		// wide.
		waitFor(() -> messages.getAdapter().getCount() == 4);
		openPhoto(chat, messages, 3, 80);
	}

	private ChatPhotoActivity openPhoto(ChatActivity chat, StickyListHeadersListView messages, int position, int width) throws Exception {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so the
		// position need not be on screen.
		ImageView image = messages.getAdapter().getView(position, null, messages).findViewById(R.id.chat_message_image);
		image.performClick();
		ChatPhotoActivity viewer = start(ChatPhotoActivity.class, shadowOf(chat).getNextStartedActivity());
		ImageView photo = viewer.findViewById(R.id.chat_photo_image);
		// AsyncBitmapDrawable is also a BitmapDrawable, so it is excluded, and the wait ends only
		// when another bitmap of the expected width is shown.
		waitFor(() -> {
			Drawable drawable = photo.getDrawable();
			return drawable instanceof BitmapDrawable && !(drawable instanceof AsyncBitmapDrawable)
					&& ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
		});
		return viewer;
	}

	private static void writeImage(int width, int height, Bitmap.CompressFormat format, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Quality 90 matters only for JPEG; PNG is lossless and ignores it.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		out.close();
	}
}
