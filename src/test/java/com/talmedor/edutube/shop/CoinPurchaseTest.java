/*
 * Robolectric tests that take a coin purchase from a tap on a coin product row through the
 * confirmation dialogs, the store's billing screen and the server's record of the purchase. Each
 * test waits for the product list, taps a row and answers each dialog with answerLatestDialog.
 * letTheStoreAnswer then runs StoreBillingActivity on the intent the app started for a result and
 * hands its result back to the calling activity. Each test ends by checking the one
 * iapTransactions entry on the server and the coin balance the shop shows.
 */
package com.talmedor.edutube.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ShopActivity;
import com.talmedor.edutube.main.ActivityCode;
import com.talmedor.edutube.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;

import billing.StoreBilling;
import billing.StoreBillingActivity;

public class CoinPurchaseTest extends ShopTestCase {

	@Test
	public void aSignedOutUserSignsInFirstAndTheUnpaidPurchaseIsCancelled() throws Exception {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivity(); // the login the start shows
		activity.findViewById(R.id.footer_shop_button).performClick();
		// Runs the work the footer tap posted so that the shop's views exist before the coin list
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		CoinProductRow row = coinRow(activity, 0);
		assertEquals("100 Coins", ((TextView) row.findViewById(R.id.coin_product_text_value)).getText().toString());
		assertEquals("0.99", ((TextView) row.findViewById(R.id.coin_product_text_price)).getText().toString());

		// The tap comes from a signed-out user, so the app asks for a sign-in instead of
		// confirming the purchase.
		row.getPurchaseButtonView().performClick();
		assertEquals("Please log in to buy.", answerLatestDialog());
		// The login screen is started from posted work, so the looper must run before the started
		// intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Signing in resumes the purchase that was waiting, which is why the confirmation dialog
		// appears next without another tap.
		signIn("alice@example.com", "alice2024");
		assertEquals("Buy 100 Coins for 0.99?", answerLatestDialog());
		// The paid answer is not switched on here, so the billing screen reports an unpaid result
		// and the purchase fails.
		letTheStoreAnswer(activity);

		waitForDialog("The purchase failed: Unknown error");
		assertEquals(-1, serverTransaction().optInt("state")); // CANCELED
		// The balance is unchanged at 500 because a cancelled transaction adds no coins.
		assertEquals("500", ((TextView) activity.findViewById(R.id.shop_text_coins_value)).getText().toString());
	}

	@Test
	public void aPaidPurchaseInTheStickerPanelsShopAddsTheCoins() throws Exception {
		signIn("alice@example.com", "alice2024");
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent(mContext, ShopActivity.class)).setup().get();
		coinRow(activity, 1).getPurchaseButtonView().performClick();
		assertEquals("Buy 550 Coins for 4.99?", answerLatestDialog());
		// Switched off in finally so that a failing assertion cannot leave later tests with paid
		// store answers.
		StoreBilling.answerPaidForTests(true);
		try {
			letTheStoreAnswer(activity);
		} finally {
			StoreBilling.answerPaidForTests(false);
		}

		waitForDialog("Thank you for your purchase.");
		assertEquals(3, serverTransaction().optInt("state")); // COMPLETED
		// The starting 500 coins plus the 550 bought give 1050.
		assertEquals("1050", ((TextView) activity.findViewById(R.id.shop_text_coins_value)).getText().toString());
	}

	/** The coin product row at that position once the server's products are listed. */
	private CoinProductRow coinRow(final Activity activity, int position) throws Exception {
		// Waits until the list shows exactly three rows, so the row at the position is the
		// server's product and not an empty placeholder.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) activity.findViewById(R.id.coin_product_list_view)).getChildCount() == 3;
			}
		});
		return (CoinProductRow) ((ListView) activity.findViewById(R.id.coin_product_list_view)).getChildAt(position);
	}

	/** Runs the store's screen the app starts for a result and hands its answer back as Android would. */
	private void letTheStoreAnswer(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		// Polls the activity's started-for-result intents and drops any whose request code is not
		// GOOGLE_PLAY_IAB, so the wait ends only when the store's intent is at the head of the
		// queue.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
				if (next != null && next.requestCode != ActivityCode.GOOGLE_PLAY_IAB) {
					shadow.getNextStartedActivityForResult(); // a sign-in screen
					return false;
				}
				return next != null;
			}
		});
		Intent store = shadow.getNextStartedActivityForResult().intent;
		Activity billing = Robolectric.buildActivity(StoreBillingActivity.class, store).setup().get();
		// Delivers the billing screen's result code and data to the activity the same way
		// onActivityResult would receive them.
		shadow.receiveResult(store, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private JSONObject serverTransaction() throws Exception {
		List<JSONObject> transactions = (List<JSONObject>) serverData("iapTransactions");
		// Exactly one transaction is required, so the state that is read always belongs to this
		// purchase.
		assertEquals(1, transactions.size());
		return transactions.get(0);
	}
}
