// Stand-in for the app store's in-app billing service (the coin purchase through the store): no
// store billing library is served or referenced by the app. It only makes the Intent for
// StoreBillingActivity, which answers at once; prices stay the server's, this stand-in has none.
package billing;

import android.content.Context;
import android.content.Intent;

public final class StoreBilling {

	/**
	 * Extras of the purchase Intent.
	 */
	public static final String EXTRA_PRODUCT_KEY = "productKey";
	public static final String EXTRA_QUANTITY = "quantity";

	/**
	 * Extras of the result Intent of a paid purchase (RESULT_OK).
	 */
	public static final String EXTRA_ORDER_ID = "orderId";
	public static final String EXTRA_RECEIPT = "receipt";
	public static final String EXTRA_SIGNATURE = "signature";

	private static volatile boolean sAnswerPaid = false;

	private StoreBilling() {
	}

	/**
	 * The Intent to start with startActivityForResult. StoreBillingActivity finishes at once with
	 * RESULT_CANCELED (unpaid), unless a test has called answerPaidForTests(true).
	 */
	public static Intent makePurchaseIntent(Context context, String productKey, int quantity) {
		Intent intent = new Intent(context, StoreBillingActivity.class);
		intent.putExtra(EXTRA_PRODUCT_KEY, productKey);
		intent.putExtra(EXTRA_QUANTITY, quantity);
		return intent;
	}

	/**
	 * For tests only; no app code calls it. true makes every later purchase answer paid: RESULT_OK
	 * with an order id, a receipt and a signature.
	 */
	public static void answerPaidForTests(boolean paid) {
		sAnswerPaid = paid;
	}

	static boolean isAnsweringPaid() {
		return sAnswerPaid;
	}
}
