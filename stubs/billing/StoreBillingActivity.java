// Stand-in for the app store's purchase screen (in-app billing): no store billing library is
// served or referenced by the app. It shows nothing and finishes at once: RESULT_CANCELED (unpaid),
// or, only after StoreBilling.answerPaidForTests(true), RESULT_OK with an order id, a receipt and a
// signature.
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class StoreBillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (StoreBilling.isAnsweringPaid()) {
			Intent request = getIntent();
			String productKey = request.getStringExtra(StoreBilling.EXTRA_PRODUCT_KEY);
			int quantity = request.getIntExtra(StoreBilling.EXTRA_QUANTITY, 1);
			String orderId = "STANDIN." + UUID.randomUUID().toString();

			// The receipt is the purchase as JSON; the signature is the Base64 SHA-256 of it.
			String receipt;
			try {
				JSONObject receiptObject = new JSONObject();
				receiptObject.put("orderId", orderId);
				receiptObject.put("productId", productKey);
				receiptObject.put("quantity", quantity);
				receiptObject.put("purchaseTime", System.currentTimeMillis());
				receipt = receiptObject.toString();
			} catch (JSONException e) {
				receipt = "";
			}

			Intent data = new Intent();
			data.putExtra(StoreBilling.EXTRA_PRODUCT_KEY, productKey);
			data.putExtra(StoreBilling.EXTRA_ORDER_ID, orderId);
			data.putExtra(StoreBilling.EXTRA_RECEIPT, receipt);
			data.putExtra(StoreBilling.EXTRA_SIGNATURE, sign(receipt));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String sign(String receipt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(receipt.getBytes());
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
