/*
 * Tests the sticker shop with coins: listing the sets, buying one in the details screen,
 * downloading it, and showing it in the chat's sticker panel. A signed-out purchase is sent to the
 * login screen first, and a user with too few coins is refused. A set that was bought but never
 * downloaded is offered for download in the chat panel. Helpers open the Stickers tab, start the
 * details activity from the intent the list tap produced, and open a chat with the first friend
 * once the friend data is stored. Each wait polls a visible result, because images, purchases,
 * downloads and syncs finish after the taps that start them.
 */
package com.talmedor.edutube.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatActivity;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.LoginActivity;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.AsyncBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerShopTest extends ShopTestCase {

	@Test
	public void aBoughtSetIsDownloadedAndShowsInTheChatPanel() throws Exception {
		signIn("alice@example.com", "alice2024");
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
		final ListView list = showStickersTab(content);
		// Waits until row 1 shows a real image; an AsyncBitmapDrawable means the preview is still
		// loading or has failed.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable image = ((ImageView) list.getChildAt(1).findViewById(R.id.sticker_product_image_preview)).getDrawable();
				return image != null && !(image instanceof AsyncBitmapDrawable); // loaded, neither loading nor failed
			}
		});
		View row = list.getChildAt(1); // the newest set comes first
		assertEquals("Happy Cats", text(row, R.id.sticker_product_text_title));
		// This price is in coins, and the details screen's button uses the same text field until
		// the set is bought.
		assertEquals("30", text(row, R.id.sticker_product_text_price));
		StickerDetailsActivity activity = openDetails(content, 1);
		assertEquals("My coins: 500", text(activity, R.id.sticker_details_text_user_coins));

		activity.findViewById(R.id.sticker_details_layout_button_purchase).performClick();
		assertEquals("Buy Happy Cats (Three cheerful cats) for 30 coins?", answerLatestDialog());
		waitForDialog("You bought the stickers. Download them now.");
		assertEquals("Download", text(activity, R.id.sticker_details_text_price));
		// The 30-coin price is taken from the starting 500, leaving 470 on the server.
		assertEquals(470, serverCoinsOfUser(1));

		// Records every text the label takes, because the download progress changes quickly and
		// only the final text would still be there when the wait ends.
		final List<String> shown = new ArrayList<String>();
		((TextView) activity.findViewById(R.id.sticker_details_text_price)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// After the purchase the same button reads Download, so a second tap starts the download
		// instead of a purchase.
		activity.findViewById(R.id.sticker_details_layout_button_purchase).performClick();
		waitForText(activity, "Downloaded");
		assertEquals("Downloading 0%", shown.get(0));
		assertTrue(shown.contains("Downloading 100%"));

		ChatActivity chat = openChatWithAFriend();
		final GridView grid = (GridView) chat.findViewById(R.id.chat_sticker_gridview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the grid to list three items once the downloaded set is loaded into
				// the chat panel.
				return grid.getAdapter().getCount() == 3;
			}
		});
		assertEquals(2, ((LinearLayout) chat.findViewById(R.id.chat_sticker_set_wrapper)).getChildCount()); // the set and the shop
		// The download button is hidden because the set is already downloaded.
		assertEquals(View.GONE, chat.findViewById(R.id.chat_sticker_download_button).getVisibility());
	}

	@Test
	public void aSignedOutUserSignsInFirstAndTooFewCoinsAreRefused() throws Exception {
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
		shadowOf(content).getNextStartedActivity(); // the login the start shows
		showStickersTab(content);
		StickerDetailsActivity activity = openDetails(content, 1);
		activity.findViewById(R.id.sticker_details_layout_button_purchase).performClick();
		// The user is signed out, so the purchase first leads to the login screen.
		assertEquals("Please log in to buy.", answerLatestDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

		// Signing in as user 2 resumes the pending purchase, and the server refuses it because
		// that user has only 10 coins against a price of 30.
		signIn("bob@example.com", "bob12345");
		assertEquals("Buy Happy Cats (Three cheerful cats) for 30 coins?", answerLatestDialog());
		waitForDialog("The purchase failed: Not enough coins");
		// The label still shows the price, and the server balance stays at 10, so the refused
		// purchase changed nothing.
		assertEquals("30", text(activity, R.id.sticker_details_text_price));
		assertEquals(10, serverCoinsOfUser(2));
	}

	/** The sticker download: a set bought but not downloaded shows Download in the chat's sticker panel. */
	@Test
	@SuppressWarnings("unchecked")
	public void aBoughtSetIsDownloadedFromTheChatPanel() throws Exception {
		((List<JSONObject>) serverData("stickerTransactions")).add(new JSONObject().put("id", 1).put("user_id", 1)
				.put("set_id", 2).put("creation_time", "2024-05-01 09:00:00").put("update_time", "2024-05-01 09:00:00"));
		signIn("alice@example.com", "alice2024");
		final AppManager appManager = AppManager.getInstance(mContext);
		appManager.getUpdatedStickerProductsFromServer(); // as the shop's Stickers tab does
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until both sets are stored locally, so the chat panel knows set 2 has been
				// bought.
				return appManager.loadAllStickerProducts().size() == 2;
			}
		});
		ChatActivity chat = openChatWithAFriend();
		final GridView grid = (GridView) chat.findViewById(R.id.chat_sticker_gridview);
		final Button download = (Button) chat.findViewById(R.id.chat_sticker_download_button);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return download.getVisibility() == View.VISIBLE;
			}
		});
		download.performClick();
		// The label changes as soon as the button is tapped, before any download progress comes
		// in.
		assertEquals("Preparing the download…", download.getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four grid items mean the set from the server has been downloaded and added to
				// the panel.
				return grid.getAdapter().getCount() == 4;
			}
		});
		assertEquals(View.GONE, download.getVisibility());
	}

	private ListView showStickersTab(ContentActivity content) throws Exception {
		content.findViewById(R.id.footer_shop_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		content.findViewById(R.id.shop_button_stickers).performClick();
		final ListView list = (ListView) content.findViewById(R.id.sticker_product_list_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is ready when it shows two rows.
				return list.getChildCount() == 2;
			}
		});
		return list;
	}

	private StickerDetailsActivity openDetails(ContentActivity content, int position) {
		ListView list = (ListView) content.findViewById(R.id.sticker_product_list_view);
		// The item click only starts an intent, so the details activity is built from that intent
		// to get the same extras the app would pass.
		list.performItemClick(list.getChildAt(position), position, 0);
		Intent details = shadowOf(content).getNextStartedActivity();
		assertEquals(StickerDetailsActivity.class.getName(), details.getComponent().getClassName());
		return Robolectric.buildActivity(StickerDetailsActivity.class, details).setup().get();
	}

	/** The chat with Alice's first friend, as the chat list opens it. */
	private ChatActivity openChatWithAFriend() throws Exception {
		final AppManager appManager = AppManager.getInstance(mContext);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A new empty list is passed on each call, and the size check is the only thing
				// the result is used for.
				return appManager.loadAllFriendData(new ArrayList<Integer>()).size() > 0; // after the chat sync
			}
		});
		UserFriend friend = appManager.loadAllFriendData(new ArrayList<Integer>()).get(0);
		Intent intent = new Intent(mContext, ChatActivity.class);
		// The friend goes in the "friend" extra, the way the chat list opens a chat.
		intent.putExtra("friend", friend);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private void waitForText(final StickerDetailsActivity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, R.id.sticker_details_text_price).equals(text);
			}
		});
	}

	/**
	 * Two overloads because a row View and an Activity each have their own findViewById.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
