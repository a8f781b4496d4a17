/*
 * Tests AppManager's in-app purchase bookkeeping without any screens, plus IapTransaction's
 * mapping of the server's state codes. A local broadcast receiver collects the ready and complete
 * broadcasts in the order they arrive. The test records a transaction and feeds activity results
 * to handleIabPurchaseActivityResult, then checks each answer against the server's stored
 * transaction and the user's coins. The results must match the request code, must carry a receipt
 * to count as paid, and are taken only once.
 */
package com.talmedor.edutube.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talmedor.edutube.main.ActivityCode;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.BroadcastMessage;
import com.talmedor.edutube.shop.IapTransaction.IapTransactionState;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import billing.StoreBilling;

public class IapTransactionTest extends ShopTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void onlyTheStoresAnswerToThePendingPurchaseCountsAndAnUnpaidOneCancelsIt() throws Exception {
		signIn("alice@example.com", "alice2024");
		// Collects every broadcast in arrival order; the receiver is registered before the
		// purchase starts so that the first answer cannot be missed.
		final List<Intent> answers = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_READY);
		filter.addAction(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, filter);
		AppManager appManager = AppManager.getInstance(mContext);

		// Starts a transaction for that product; the server stores it in the STARTED state and one
		// broadcast follows.
		appManager.recordIapTransaction("coins_1200");
		waitForAnswers(answers, 1);
		JSONObject onServer = ((List<JSONObject>) serverData("iapTransactions")).get(0);
		assertEquals(1, onServer.optInt("state")); // STARTED

		Intent paid = new Intent().putExtra(StoreBilling.EXTRA_RECEIPT, "{\"orderId\":\"1\"}").putExtra(StoreBilling.EXTRA_SIGNATURE, "x");
		// A result with a different request code is not handled, even with a receipt, and the
		// transaction stays pending.
		assertFalse(appManager.handleIabPurchaseActivityResult(ActivityCode.GOOGLE_PLAY_IAB + 1, Activity.RESULT_OK, paid));
		// RESULT_OK without a receipt is no payment
		assertTrue(appManager.handleIabPurchaseActivityResult(ActivityCode.GOOGLE_PLAY_IAB, Activity.RESULT_OK, new Intent()));
		// The unpaid result gives a second broadcast, COMPLETE with KEY_SUCCESS false, and the
		// server marks the transaction CANCELED.
		waitForAnswers(answers, 2);
		assertEquals(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, answers.get(1).getAction());
		assertFalse(answers.get(1).getBooleanExtra(BroadcastMessage.KEY_SUCCESS, true));
		assertEquals(-1, onServer.optInt("state")); // CANCELED
		// the answer is taken once
		assertFalse(appManager.handleIabPurchaseActivityResult(ActivityCode.GOOGLE_PLAY_IAB, Activity.RESULT_OK, paid));
		// The user still has the starting 500 coins, so the paid result that was refused added
		// nothing.
		assertEquals(500, serverCoinsOfUser(1));
	}

	@Test
	public void stateCodesAsTheServerSendsThem() throws Exception {
		// A missing state maps to UNKNOWN, -2 and 3 map to their constants, and an unlisted code
		// such as 7 gives null.
		assertEquals(IapTransactionState.UNKNOWN, new IapTransaction(new JSONObject()).getState());
		assertEquals(IapTransactionState.INVALID_RECEPIT, new IapTransaction(new JSONObject().put("state", -2)).getState());
		assertEquals(IapTransactionState.COMPLETED, new IapTransaction(new JSONObject().put("state", 3)).getState());
		assertNull(new IapTransaction(new JSONObject().put("state", 7)).getState());
	}

	/**
	 * Waits until exactly count broadcasts have been collected.
	 */
	private void waitForAnswers(final List<Intent> answers, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answers.size() == count;
			}
		});
	}
}
