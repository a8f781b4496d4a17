/*
 * Shows a shop screen with three tabs (coin products, purchase records and sticker products)
 * stacked in one frame layout, where only the selected tab's view is visible. Loading is
 * asynchronous and driven by broadcasts. The first time a tab is shown, it asks AppManager to
 * fetch from the store or the server. The matching local broadcast, caught by MessageReceiver,
 * then loads the results on a background AsyncTask and hands them to that tab's view. A coin
 * purchase runs as a confirm dialog, then a transaction record request, then a ready broadcast
 * that starts billing, then a completion broadcast that reports the outcome and reloads the
 * records. A stack of pending actions lets a purchase prompt resume once a login requested from
 * here succeeds.
 */
package com.talmedor.edutube.shop;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener for its own tab buttons and for all three content views, so
 * selections made inside those views come back here.
 */
public class ShopFragment extends Fragment implements View.OnClickListener, CoinProductView.CoinProductViewClickListener, ShopRecordView.ShopRecordViewClickListener, StickerProductView.StickerProductViewClickListener {
    private static final String DEBUG_TAG = "ShopFragment";

    /**
     * Key under which the creator puts a Mode into the fragment's arguments bundle; onCreate reads
     * it.
     */
    public static final String INTENT_KEY_MODE = "IntentMode";

    static public enum Mode {
        FULL_SCREEN,
        EMBEDED
    }

    /**
     * Actions deferred until the user finishes a login that this fragment asked for.
     */
    private enum PendingAction {
        NONE,
        ASK_COIN_PURCHASE
    }

    /**
     * FULL replaces the record list with the first page; APPEND asks for records before the last
     * one shown and adds them to the end.
     */
    private enum ReloadType {
        FULL,
        APPEND
    }

    private TextView mCoinsValueTextView;
    private Button mCoinsTabButton;
    private Button mRecordsTabButton;
    private Button mStickersTabButton;
    private FrameLayout mContentLayout;
    /**
     * The three content views are created in onCreateView and share mContentLayout; tab switches
     * only toggle their visibility, so each view keeps its data across switches.
     */
    private CoinProductView mCoinProductView;
    private ShopRecordView mRecordView;
    private StickerProductView mStickerProductView;
    private Mode mMode;

    // Pending actions
    List<PendingAction> mPendingActionList;

    // Message handling
    private IntentFilter mMessageFilter;
    /**
     * Registered in onCreate and unregistered in onDestroyView, so broadcasts reach the fragment
     * only within that span.
     */
    private MessageReceiver mMessageReceiver;

    // Actions
    private ReloadType mPurchaseRecordReloadType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        // Extract passed parameters
        Bundle args = getArguments();
        // The creator must put a Mode into the arguments under INTENT_KEY_MODE, because the cast
        // expects the stored serializable to be a Mode.
        mMode = (Mode) args.getSerializable(INTENT_KEY_MODE);

        // Initialize members
        mPendingActionList = new ArrayList<PendingAction>();

        // Register message receiver
        mMessageReceiver = new MessageReceiver();
        // Each action added here has its own branch in MessageReceiver.onReceive; an action added
        // without a branch would be received and ignored.
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.SHOP_COIN_TRANSACTION_DID_READY");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE");
        // Registering here lets the replies to the requests made when tabs are first shown be
        // caught by MessageReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        // Find references to views
        mCoinsValueTextView = (TextView)view.findViewById(R.id.shop_text_coins_value);
        mCoinsTabButton = (Button)view.findViewById(R.id.shop_button_coins);
        mCoinsTabButton.setOnClickListener(this);
        mRecordsTabButton = (Button)view.findViewById(R.id.shop_button_records);
        mRecordsTabButton.setOnClickListener(this);
        mStickersTabButton = (Button)view.findViewById(R.id.shop_button_stickers);
        mStickersTabButton.setOnClickListener(this);
        mContentLayout = (FrameLayout)view.findViewById(R.id.shop_layout_content);

        // Prepare content views
        CoinProductView coinProductView = new CoinProductView(container.getContext());
        coinProductView.setListener(this);
        // The content views are built in code from the container's context and all placed in the
        // same FrameLayout, so visibility alone decides which one the user sees.
        mContentLayout.addView(coinProductView);
        mCoinProductView = coinProductView;

        ShopRecordView recordView = new ShopRecordView(container.getContext());
        recordView.setListener(this);
        mContentLayout.addView(recordView);
        mRecordView = recordView;

        StickerProductView stickerProductView = new StickerProductView(container.getContext());
        stickerProductView.setListener(this);
        mContentLayout.addView(stickerProductView);
        mStickerProductView = stickerProductView;

        // Initialize UI
        showCoinProductTab();

        return view;
    }

    @Override
    public void onStart() {
        // Coins are refreshed on every start, not only on create, so a balance that changed while
        // the fragment was stopped shows on return.
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // Update user coins
        updateUserCoins();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops broadcast handling once the views that the handlers update are
        // gone.
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");

        // Un-register message receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the three tab buttons are given this listener
        // in onCreateView, so the default branch only logs.
        switch (view.getId()) {
            case R.id.shop_button_coins:
                showCoinProductTab();
                break;
            case R.id.shop_button_records:
                showRecordTab();
                break;
            case R.id.shop_button_stickers:
                showStickerProductTab();
                break;
            default:
                Log.e(DEBUG_TAG, "### Unknown button id: " + view.getId());
        }
    }

    @Override
    public void onCoinProductSelected(CoinProductView productView, CoinProduct coinProduct) {
        // Only the product reaches the prompt; the later purchase steps read the product back from
        // mCoinProductView.getSelectedCoinProduct(), so they rely on that view's selection.
        askPurchaseCoinProduct(coinProduct);
    }

    @Override
    public void onLoadMoreClick(ShopRecordView recordView) {
        // Asks for the next page of records before the last one shown, to be appended below the
        // current list.
        updatePurchaseRecordsFromServer(ReloadType.APPEND);
    }

    @Override
    public void onStickerProductSelected(StickerProductView stickerProductView, StickerProduct stickerProduct) {
        // A sticker tap opens a detail screen instead of buying directly.
        showStickerDetails(stickerProduct);
    }

    // Private

    private void updateUserCoins() {
        // With no current user the label shows 0 coins.
        User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();

        int coins = currentUser == null ? 0 : currentUser.getCoins();
        mCoinsValueTextView.setText(Integer.toString(coins));
    }

    private void showCoinProductTab() {
        // Each tab method does nothing if its button is already selected, so tapping the active
        // tab neither resets visibility nor reloads.
        if (!mCoinsTabButton.isSelected()) {
            mCoinsTabButton.setSelected(true);
            mRecordsTabButton.setSelected(false);
            mStickersTabButton.setSelected(false);

            mCoinProductView.setVisibility(View.VISIBLE);
            mRecordView.setVisibility(View.GONE);
            mStickerProductView.setVisibility(View.GONE);

            // Update coin products from In-app Billing service if first time load
            if (!mCoinProductView.isFirstLoaded()) {
                // The flag is set before the request goes out, so leaving and returning to the tab
                // before the reply arrives does not send a second request.
                mCoinProductView.setFirstLoaded(true);
                updateCoinProductsFromPlayStore();
            }
        }
    }

    private void showRecordTab() {
        if (!mRecordsTabButton.isSelected()) {
            mCoinsTabButton.setSelected(false);
            mRecordsTabButton.setSelected(true);
            mStickersTabButton.setSelected(false);

            mRecordView.setVisibility(View.VISIBLE);
            mCoinProductView.setVisibility(View.GONE);
            mStickerProductView.setVisibility(View.GONE);

            // Update purchase records from server if needed
            if (!mRecordView.isFirstLoaded()) {
                // Unlike the sticker tab, a failed record fetch does not clear this flag, so
                // revisiting the tab does not fetch again.
                mRecordView.setFirstLoaded(true);
                updatePurchaseRecordsFromServer(ReloadType.FULL);
            }
        }
    }

    private void showStickerProductTab() {
        if (!mStickersTabButton.isSelected()) {
            mCoinsTabButton.setSelected(false);
            mRecordsTabButton.setSelected(false);
            mStickersTabButton.setSelected(true);

            mStickerProductView.setVisibility(View.VISIBLE);
            mCoinProductView.setVisibility(View.GONE);
            mRecordView.setVisibility(View.GONE);

            // onStickerProductUpdated clears this flag again when the fetch fails, so the next
            // visit to this tab retries.
            if (!mStickerProductView.isFirstLoaded()) {
                mStickerProductView.setFirstLoaded(true);
                updateStickerProductsFromServer();
            }
        }
    }

    private void showStickerDetails(StickerProduct stickerProduct) {
        Intent intent = new Intent(getActivity(), StickerDetailsActivity.class);
        // The product travels as an Intent extra, so StickerProduct must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("IntentKeyProduct", stickerProduct);
        startActivity(intent);
    }

    private void updateCoinProductsFromPlayStore() {
        // Only starts the refresh; the products arrive later through the
        // BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE broadcast, whose handler calls
        // loadCoinProducts.
        AppManager.getInstance(getActivity()).updateIapProducts(true);
        mCoinProductView.startLoading();
    }

    private void loadCoinProducts() {
        // Reads the stored coin products off the main thread, then hands them to the view in
        // onPostExecute, which runs on the main thread.
        AsyncTask<Void, Void, List<CoinProduct>> loadingTask = new AsyncTask<Void, Void, List<CoinProduct>>() {
            @Override
            protected List<CoinProduct> doInBackground(Void... params) {
                return AppManager.getInstance(getActivity()).loadAllCoinProducts();
            }

            @Override
            protected void onPostExecute(List<CoinProduct> coinProductList) {
                mCoinProductView.setCoinProductList(coinProductList);
                mCoinProductView.reloadData();
            }
        };
        loadingTask.execute();
    }

    private void askPurchaseCoinProduct(CoinProduct coinProduct) {
        User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();

        // A null user and a login type of 0 both lead to the login prompt; after a successful
        // login, the pending-action list brings this purchase prompt back.
        if (currentUser == null || currentUser.getLoginType() == 0) {
            // User needs to be logged in to purchase coins
            String message = getString(R.string.SHOP_CONFIRM_LOGIN);
            String btnContinue = getString(R.string.COMMON_CONTINUE);
            String btnCancel = getString(R.string.COMMON_CANCEL);
            // Only the positive button starts a login; cancelling queues nothing, because the
            // pending action is added inside requestUserLogin.
            DialogUtils.showDialog(getActivity(), null, message, btnContinue, btnCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Trigger login
                        requestUserLogin();
                    }
                }
            });
            return;
        }

        // Ask for user confirmation
        String strPrice = coinProduct.getLocalizedPrice();
        String formatPattern = getString(R.string.SHOP_CONFIRM_PURCHASE);
        // The format string receives the title first and the localized price second, so its
        // placeholders must take two arguments in that order.
        String message = String.format(formatPattern, coinProduct.getTitle(), strPrice);
        String strContinue = getString(R.string.COMMON_CONTINUE);
        String strCancel = getString(R.string.COMMON_CANCEL);
        DialogUtils.showDialog(getActivity(), null, message, strContinue, strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    confirmPurchaseSelectedProduct();
                }
            }
        });
    }

    /**
     * Shows a processing dialog, which the SHOP_COIN_TRANSACTION_DID_READY handler hides before
     * billing starts. The product recorded is read from the coin view's selection rather than
     * passed in, so it is whatever that view holds when the user confirms.
     */
    private void confirmPurchaseSelectedProduct() {
        // Show progress dialog
        DialogUtils.showProgressDialog(getActivity(), R.string.COMMON_EMPTY_STRING, R.string.COMMON_PROCESSING, null);

        // Trigger purchase workflow through AppManager
        AppManager.getInstance(getActivity()).recordIapTransaction(mCoinProductView.getSelectedCoinProduct().getProductKey());
    }

    private void onTransactionCompleted(boolean succeeded, ApiError error) {
        // Hides whichever progress dialog DialogUtils is showing, such as the verifying one,
        // before the outcome is reported.
        DialogUtils.hideProgressDialog();

        if (!succeeded) {
            String title = getString(R.string.SHOP_TITLE);
            String formatPattern = getString(R.string.SHOP_TRANSACTION_FAIL);
            // A failure that comes without an ApiError puts the generic unknown-error text into
            // the same failure message.
            String message = String.format(formatPattern, error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR));
            String confirm = getString(R.string.COMMON_CONFIRM);
            DialogUtils.showConfirmDialog(getActivity(), title, message, confirm, null);
        }
        else {
            // After a success the records are reloaded in full so the new purchase appears; the
            // records tab's first-loaded flag is not set here, so opening that tab later fetches
            // once more.
            DialogUtils.showConfirmDialog(getActivity(), R.string.SHOP_TITLE, R.string.SHOP_TRANSACTION_SUCCESS, R.string.COMMON_CONFIRM, null);
            // Update purchase records from server
            updatePurchaseRecordsFromServer(ReloadType.FULL);
        }
    }

    private void updatePurchaseRecordsFromServer(ReloadType reloadType) {
        // The reload type is kept in a field because the reply comes back by broadcast, and
        // onPurchaseRecordUpdated reads it to choose between replacing and appending.
        mPurchaseRecordReloadType = reloadType;
        mRecordView.startLoading();

        // Both types ask for 10 days with afterId 0, and only APPEND sets beforeId, to the id of
        // the last record shown. Example: if the last shown record has id 57, the request is (0,
        // 57, 10). With no list yet, APPEND sends (0, 0, 10), the same as FULL.
        int afterId = 0, beforeId = 0, numOfDays = 10;
        if (mPurchaseRecordReloadType == ReloadType.APPEND) {
            List<CoinTransaction> transactionList = mRecordView.getTransactionList();
            if (transactionList != null) {
                CoinTransaction transaction = transactionList.get(transactionList.size() - 1);
                beforeId = transaction.getTransactionId();
            }
        }
        // Returns at once; the reply arrives as BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH and
        // is passed to onPurchaseRecordUpdated.
        AppManager.getInstance(getActivity()).getUserPurchaseRecordFromServer(afterId, beforeId, numOfDays);
    }

    private void onPurchaseRecordUpdated(final boolean succeeded, final CoinTransactionRecordResult result) {
        // An error in the result only shows a toast; the view's records and its more-record flag
        // stay as they were.
        if (result.getError() != null) {
            // Display error alert
            DialogUtils.showToastMessage(getActivity(), result.getError().getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
        else {
            // Load purchase records
            AsyncTask<Void, Void, List<CoinTransaction>> loadingTask = new AsyncTask<Void, Void, List<CoinTransaction>>() {
                @Override
                protected List<CoinTransaction> doInBackground(Void... params) {
                    // The records are fetched through getUserPurchaseRecord with the same paging
                    // arguments the server request used, so FULL and APPEND pages line up with
                    // what was requested.
                    List<CoinTransaction> transactionList = null;
                    int afterId, beforeId, numOfDays;

                    switch (mPurchaseRecordReloadType) {
                        case FULL:
                            afterId = 0;
                            beforeId = 0;
                            numOfDays = 10;
                            transactionList = AppManager.getInstance(getActivity()).getUserPurchaseRecord(afterId, beforeId, numOfDays);
                            break;
                        case APPEND:
                            // A failed APPEND fetches nothing and returns null, and onPostExecute
                            // answers that with a toast.
                            if (succeeded) {
                                afterId = 0;
                                numOfDays = 10;

                                List<CoinTransaction> originalList = mRecordView.getTransactionList();
                                // With no list in the view, APPEND leaves transactionList null.
                                if (originalList != null) {
                                    CoinTransaction lastTransaction = originalList.get(originalList.size() - 1);
                                    beforeId = lastTransaction.getTransactionId();
                                    transactionList = AppManager.getInstance(getActivity()).getUserPurchaseRecord(afterId, beforeId, numOfDays);
                                }
                            }
                            break;
                    }

                    return transactionList;
                }

                @Override
                protected void onPostExecute(List<CoinTransaction> transactionList) {
                    // FULL replaces the list and APPEND adds to it; both take the more-record flag
                    // from the server result's hasNext, which tells the view whether more records
                    // exist.
                    switch (mPurchaseRecordReloadType) {
                        case FULL:
                            mRecordView.setTransactionList(transactionList);
                            mRecordView.setHasMoreRecord(result.hasNext());
                            break;
                        case APPEND:
                            if (succeeded) {
                                mRecordView.addTransactions(transactionList);
                                mRecordView.setHasMoreRecord(result.hasNext());
                            }
                            else {
                                DialogUtils.showToastMessage(getActivity(), R.string.SHOP_RECORD_LOADING_ERROR, Toast.LENGTH_SHORT, Gravity.CENTER);
                                // Returning here skips reloadData, so a failed append leaves the
                                // list as it was drawn.
                                return;
                            }
                            break;
                    }

                    mRecordView.reloadData();
                }
            };
            loadingTask.execute();
        }
    }

    private void updateStickerProductsFromServer() {
        // As on the coin tab, this only starts the request;
        // BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE later calls onStickerProductUpdated.
        mStickerProductView.startLoading();
        AppManager.getInstance(getActivity()).getUpdatedStickerProductsFromServer();
    }

    private void onStickerProductUpdated(boolean succeeded) {
        if (succeeded) {
            // Load products
            loadStickerProducts();
        }
        else {
            // Mark as not loaded to request again
            mStickerProductView.setFirstLoaded(false);
        }
    }

    private void loadStickerProducts() {
        // Follows the same pattern as loadCoinProducts: stored sticker products are read off the
        // main thread and given to the view on it.
        AsyncTask<Void, Void, List<StickerProduct>> loadingTask = new AsyncTask<Void, Void, List<StickerProduct>>() {
            @Override
            protected List<StickerProduct> doInBackground(Void... params) {
                return AppManager.getInstance(getActivity()).loadAllStickerProducts();
            }

            @Override
            protected void onPostExecute(List<StickerProduct> stickerProductList) {
                mStickerProductView.setStickerProductList(stickerProductList);
                mStickerProductView.reloadData();
            }
        };
        loadingTask.execute();
    }

    /**
     * Queues the purchase prompt before broadcasting the request, so the pending action is already
     * in place when onUserLoggedIn runs.
     */
    private void requestUserLogin() {
        // Record the need to pop-up purchase alert when user is logged in
        mPendingActionList.add(PendingAction.ASK_COIN_PURCHASE);

        // Broadcast a login request
        Intent intent = new Intent();
        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
        intent.putExtra("dataObject", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void onUserLoggedIn(boolean succeeded) {
        if (succeeded) {
            // Proceed pending actions
            proceedPendingAction();
        }
        else {
            // Remove last pending action
            removeLastPendingAction();
        }
    }

    /**
     * Handles only the most recently queued action and then removes it, leaving older entries in
     * place. Example: two login requests without an answer leave two entries; one successful login
     * handles one entry and leaves the other for the next successful login.
     */
    private void proceedPendingAction() {
        if (mPendingActionList.size() == 0)
            return;

        PendingAction lastAction = mPendingActionList.get(mPendingActionList.size() - 1);
        switch (lastAction) {
            case ASK_COIN_PURCHASE:
                // Asks again with the coin view's current selection, which is the product used if
                // the selection changed while the user was logging in.
                askPurchaseCoinProduct(mCoinProductView.getSelectedCoinProduct());
                break;
            default:
                Log.e(DEBUG_TAG, "### Unknown pending action: " + lastAction);
        }
        removeLastPendingAction();
    }

    /**
     * An empty list is left untouched, so a failed login with nothing queued removes nothing.
     */
    private void removeLastPendingAction() {
        // Remove last pending action
        if (mPendingActionList.size() > 0) {
            mPendingActionList.remove(mPendingActionList.size() - 1);
        }
    }

    /**
     * LocalBroadcastManager delivers to receivers on the main thread, so each handler here can
     * update views directly.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Actions are compared ignoring case. A missing success extra defaults to false, so a
            // broadcast without one counts as a failure.
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                // Refresh user data views
                updateUserCoins();
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_UPDATE")) {
                // Refresh user data views
                updateUserCoins();
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN")) {
                boolean succeeded = intent.getBooleanExtra("success", false);
                onUserLoggedIn(succeeded);
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE")) {
                // Coin products have been updated, now load them
                loadCoinProducts();
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.SHOP_COIN_TRANSACTION_DID_READY")) {
                // Initiate IAP billing workflow
                DialogUtils.hideProgressDialog();
                // Billing starts only after AppManager reports that the transaction record is
                // ready; the quantity is fixed at 1 and the product is again the coin view's
                // selection.
                AppManager.getInstance(getActivity()).purchaseItemWithQuantity(
                        getActivity(),
                        mCoinProductView.getSelectedCoinProduct().getProductKey(),
                        1);
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION")) {
                // Show progress dialog
                DialogUtils.showProgressDialog(getActivity(), R.string.COMMON_EMPTY_STRING, R.string.SHOP_VERIFYING, null);
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE")) {
                boolean succeeded = intent.getBooleanExtra("success", false);
                // A missing error extra arrives as null, and onTransactionCompleted replaces it
                // with the generic message.
                ApiError error = intent.getParcelableExtra("error");
                onTransactionCompleted(succeeded, error);
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH")) {
                boolean succeeded = intent.getBooleanExtra("success", false);
                CoinTransactionRecordResult result = intent.getParcelableExtra("dataObject");
                onPurchaseRecordUpdated(succeeded, result);
            }
            else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE")) {
                boolean succeeded = intent.getBooleanExtra("success", false);
                onStickerProductUpdated(succeeded);
            }
        }
    }
}
