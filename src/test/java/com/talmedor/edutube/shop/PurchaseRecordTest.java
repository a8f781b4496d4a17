/*
 * Tests the paged list of coin records under Shop › Records. openRecordsOfAliceWith adds records
 * to the server's coinTransactions, signs in and opens the list, and the tests then count the
 * adapter's entries and tap the last row. A page shows ten records, newest first; when more may
 * follow, an eleventh loading row is added, and tapping it fetches the rest. A failed fetch shows
 * the server's message as a toast and leaves both the list and the loading row as they were.
 */
package com.talmedor.edutube.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PurchaseRecordTest extends ShopTestCase {

	/**
	 * The record list of the opened screen, set by openRecordsOfAliceWith and read by the other
	 * helpers.
	 */
	private ListView mList;

	@Test
	public void recordsComeTenAtATimeNewestFirstAndLoadMoreAddsTheRest() throws Exception {
		openRecordsOfAliceWith(12);
		// Eleven entries are the first ten records plus the load-more row.
		waitForRows(11);
		ShopRecordRow first = (ShopRecordRow) mList.getChildAt(0);
		assertEquals("Gift 12", text(first, R.id.shop_record_text_action));
		// The newest record has id 12, so its delta is 12 and its date day is 10 + 12 = 22.
		assertEquals("12", text(first, R.id.shop_record_number));
		assertEquals("2024-05-22 09:00:00", text(first, R.id.shop_record_text_date));

		lastRow().performClick(); // load more
		// Twelve entries are all twelve records with no load-more row, so the last row is the
		// oldest record, id 1.
		waitForRows(12);
		assertEquals("Gift 1", text(lastRow(), R.id.shop_record_text_action));
	}

	@Test
	public void exactlyTenRecordsOfferNoLoadMore() throws Exception {
		openRecordsOfAliceWith(10);
		// With exactly ten records there is no eleventh entry, so no page of zero records is
		// offered.
		waitForRows(10);
		assertTrue(lastRow() instanceof ShopRecordRow);
	}

	@Test
	public void aServerErrorShowsTheMessageAndKeepsTheList() throws Exception {
		openRecordsOfAliceWith(12);
		waitForRows(11);
		((Map<?, ?>) serverData("tokens")).clear(); // the server no longer knows Alice's sign-in
		lastRow().performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("Invalid access token", ShadowToast.getTextOfLatestToast());
		// The count stays at eleven and the loading row stays last, so the failed fetch neither
		// drops nor adds rows.
		assertEquals(11, mList.getAdapter().getCount());
		assertTrue(lastRow() instanceof ShopRecordLoadingRow);
	}

	/** Alice has that many coin records on the server (ids 1 up) and opens Shop › Records. */
	@SuppressWarnings("unchecked")
	private void openRecordsOfAliceWith(int count) throws Exception {
		List<JSONObject> records = (List<JSONObject>) serverData("coinTransactions");
		for (int id = 1; id <= count; id++) {
			// The creation day is 10 + id, so id 1 gets day 11 and id 12 gets day 22, which makes
			// higher ids the newer records.
			records.add(new JSONObject().put("id", id).put("user_id", 1).put("action", "Gift " + id)
					.put("delta", id).put("creation_time", "2024-05-" + (10 + id) + " 09:00:00"));
		}
		signIn("alice@example.com", "alice2024");
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		activity.findViewById(R.id.footer_shop_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.shop_button_records).performClick();
		mList = (ListView) activity.findViewById(R.id.shop_record_list_view);
	}

	private void waitForRows(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mList.getAdapter() != null && mList.getAdapter().getCount() == count;
			}
		});
	}

	/** Scrolls to the end of the list as the user would and gives the last row on screen. */
	private View lastRow() {
		// A ListView only has children for the rows on screen, so the list is scrolled to the last
		// position and laid out before its last child is read.
		mList.setSelection(mList.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		return mList.getChildAt(mList.getChildCount() - 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
