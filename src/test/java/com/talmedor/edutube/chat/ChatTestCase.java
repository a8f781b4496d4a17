package com.talmedor.edutube.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.shop.StickerProduct;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Chat tests start the app as a user does: signed in, the main screen up, the chat logged in.
 */
public abstract class ChatTestCase extends AppTestCase {
	protected ContentActivity mMain;

	/** Signs in, starts the main screen and waits for the chat login (the header's right button then opens the chat list). */
	protected void startChat(String email, String password) throws Exception {
		signInAndSyncChat(email, password);
		startMain();
	}

	/**
	 * Signs in and waits for the chat data sync that follows the login too: the chat login opens a
	 * chat with each friend and member it finds kept, and messages from others are not heard.
	 */
	protected void signInAndSyncChat(String email, String password) throws Exception {
		List<Intent> synced = recordBroadcasts("com.talmedor.edutube.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC");
		signIn(email, password);
		waitFor(() -> !synced.isEmpty());
	}

	/** Starts the main screen of the signed-in user and waits for the chat login. */
	protected void startMain() throws Exception {
		mMain = Robolectric.buildActivity(ContentActivity.class).setup().get();
		View chatButton = mMain.findViewById(R.id.header_button_right);
		waitFor(() -> Integer.valueOf(16).equals(chatButton.getTag()));
	}

	/** Buys the sticker set with coins through AppManager, as the shop does; answers the set. */
	protected StickerProduct buyStickerSet(int setId) throws Exception {
		AppManager appManager = AppManager.getInstance(mContext);
		appManager.getUpdatedStickerProductsFromServer();
		waitFor(() -> appManager.loadAllStickerProducts().size() > 0);
		appManager.purchaseStickerProduct(setId);
		StickerProduct stickerSet = new StickerProduct();
		stickerSet.setSetId(setId);
		waitFor(() -> appManager.hasUserPurchaseSticker(stickerSet));
		return stickerSet;
	}

	/** Opens the chat list from the header, taps the row of that name and answers the screen the tap starts. */
	protected <T extends Activity> T openChat(Class<T> screen, String name) throws Exception {
		ListView list = mMain.findViewById(R.id.chatlist_friend_list);
		if (!list.isShown()) {
			mMain.findViewById(R.id.header_button_right).performClick();
		}
		waitFor(() -> shown(list).contains("[" + name + "]"));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i)).startsWith("[" + name + "]")) {
				list.getChildAt(i).performClick();
				break;
			}
		}
		return start(screen, shadowOf(mMain).getNextStartedActivity());
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts the visible text views under the view show, each in brackets, in view order. */
	protected static String shown(View view) {
		StringBuilder texts = new StringBuilder();
		collectTexts(view, texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	protected static String shown(Activity activity) {
		return shown(activity.getWindow().getDecorView());
	}

	/** What reaches the peer next, while the app's main looper runs. */
	protected List<JSONObject> receive(ChatPeer peer) throws Exception {
		FutureTask<List<JSONObject>> task = new FutureTask<List<JSONObject>>(peer::receive);
		new Thread(task).start();
		waitFor(task::isDone);
		return task.get();
	}

	/** The app's local broadcasts of those actions from now on, in order. */
	protected List<Intent> recordBroadcasts(String... actions) {
		List<Intent> received = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}
}
