/*
 * Shows one shop sticker set and takes it through purchase, download and unzip. onCreate reads the
 * StickerProduct from the launch intent, fills the views, starts two image loads and registers a
 * local broadcast receiver. Results of AppManager's login, sync, purchase, download and unzip work
 * come back through that receiver, and each handler redraws the purchase button. The button's view
 * tag records what a click does. mPendingActionList holds a purchase prompt to replay after a
 * login that this screen requested succeeds.
 */
package com.talmedor.edutube.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the header's button listener and the purchase button's click listener; one
 * instance is bound to the single StickerProduct passed under INTENT_KEY_PRODUCT.
 */
public class StickerDetailsActivity extends Activity implements
        HeaderFragment.OnButtonClickListener, View.OnClickListener {

    private static final String DEBUG_TAG = "StickerDetailsActivity";

    /**
     * Key of the Parcelable StickerProduct extra; the extra must be present, since
     * setupStickerDetails reads the product without a null check.
     */
    public static final String INTENT_KEY_PRODUCT = "IntentKeyProduct";

    /**
     * Stored as the purchase button's view tag so onClick knows what a click means; UNDEFINED
     * marks the disabled states (downloaded, or download running), and a click on it only logs.
     */
    private enum Tag {
        UNDEFINED,
        PURCHASE,
        DOWNLOAD
    }

    /**
     * Actions deferred until a login finishes; ASK_STICKER_PURCAHSE reopens the purchase prompt.
     */
    private enum PendingAction {
        NONE,
        ASK_STICKER_PURCAHSE
    }

    private StickerProduct mStickerProduct;

    /**
     * Used as a stack: requestUserLogin pushes an entry, and the login result either replays and
     * pops the top entry or just pops it.
     */
    private List<PendingAction> mPendingActionList;

    private HeaderFragment mHeaderFragment;

    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private TextView mPriceTextView;
    private TextView mUserCoinsTextView;
    private ImageView mMainImageView;
    private ImageView mPreviewImageView;
    private ImageView mCartImageView;
    private ImageView mCoinsImageView;
    private View mPurchaseButtonView;

    /**
     * Padding last chosen by updatePurchaseButton; downloadSticker and onStickerUnzipped reuse
     * these values, so once the set is owned they hold the expanded width.
     */
    private int paddingH;
    private int paddingV;

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
     * activity's whole life, including while it is stopped.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");

        setContentView(R.layout.activity_sticker_details);

        // Must be read before setupStickerDetails and before the receiver is registered, since
        // both use mStickerProduct.
        mStickerProduct = getIntent().getParcelableExtra(INTENT_KEY_PRODUCT);
        mPendingActionList = new ArrayList<PendingAction>();

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Each action added here needs a matching branch in MessageReceiver.onReceive; an action
        // without one is received and silently ignored.
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");

        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.sticker_details_header);
        mHeaderFragment.setHeaderTitle(getString(R.string.STICKER_DETAILS_TITLE));
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);

        mMainImageView = (ImageView) findViewById(R.id.sticker_details_image_main);
        mTitleTextView = (TextView) findViewById(R.id.sticker_details_text_title);
        mSubTitleTextView = (TextView) findViewById(R.id.sticker_details_text_sub_title);
        mPurchaseButtonView = findViewById(R.id.sticker_details_layout_button_purchase);
        mPurchaseButtonView.setOnClickListener(this);

        mCartImageView = (ImageView) findViewById(R.id.sticker_details_image_cart);
        mPriceTextView = (TextView) findViewById(R.id.sticker_details_text_price);
        mCoinsImageView = (ImageView) findViewById(R.id.sticker_details_image_coins);
        mUserCoinsTextView = (TextView) findViewById(R.id.sticker_details_text_user_coins);
        mPreviewImageView = (ImageView) findViewById(R.id.sticker_details_image_preview);

        // Views and the button tag are set before the receiver is registered, so the first sync or
        // progress broadcast always finds them ready.
        setupStickerDetails();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it LocalBroadcastManager would keep
        // delivering to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The header's back button also arrives here through onHeaderButtonClick, so both paths
        // get the same slide-out animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onHeaderButtonClick(int tag) {
        // Only the back tag is handled; any other header tag is ignored.
        switch(tag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is always a Tag value set by updatePurchaseButton, downloadSticker or
        // onStickerUnzipped; disabled states carry UNDEFINED so a stray click only logs.
        Tag tag = (Tag)view.getTag();

        switch(tag) {
            case PURCHASE:
                askPurcahseStickerProduct();
                break;

            case DOWNLOAD:
                downloadSticker();
                break;

            default:
                Log.e(DEBUG_TAG, "### Unknown button tag: " + tag);
                break;
        }
    }

    private void setupStickerDetails() {
        mTitleTextView.setText(mStickerProduct.getTitle());
        mSubTitleTextView.setText(mStickerProduct.getSubTitle());

        loadMainImage();
        loadPreviewImage();

        // Coin count and button state both come from AppManager's current user, so they match
        // whoever is logged in when the screen opens.
        updateUserCoins();
        updatePurchaseButton();
    }

    /**
     * Formats the user's coin count into STICKER_DETAILS_MY_COINS; with no current user the text
     * is left unchanged. Runs again on every user-data sync broadcast.
     */
    private void updateUserCoins() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            int userCoins = currentUser.getCoins();

            String coinsFormat = getString(R.string.STICKER_DETAILS_MY_COINS);
            String coinsText = String.format(coinsFormat, userCoins);

            mUserCoinsTextView.setText(coinsText);
        }
    }

    /**
     * Picks one of three button states from AppManager. Not purchased shows the price with tag
     * PURCHASE. Purchased but not downloaded shows DOWNLOAD. Downloaded disables the button. Both
     * purchased states hide the cart, the coin icon and the coin count, and use the wider expanded
     * horizontal padding.
     */
    private void updatePurchaseButton() {
        boolean purchased = AppManager.getInstance(this).hasUserPurchaseSticker(mStickerProduct);
        if (purchased) {
            mCartImageView.setVisibility(View.GONE);
            mCoinsImageView.setVisibility(View.GONE);
            mUserCoinsTextView.setVisibility(View.GONE);

            boolean downloaded = AppManager.getInstance(this).hasUserDownloadStickers(mStickerProduct);
            if (downloaded) {
                mPurchaseButtonView.setEnabled(false);
                mPurchaseButtonView.setTag(Tag.UNDEFINED);
                mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOADED);
            } else {
                mPurchaseButtonView.setEnabled(true);
                mPurchaseButtonView.setTag(Tag.DOWNLOAD);
                mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOAD);
            }

            // The expanded padding stays in paddingH so that a later download can halve it and an
            // unzip can restore it.
            paddingH = getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_expand);
            paddingV = getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_vertical);
            mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH, paddingV);

            mPriceTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            mCartImageView.setVisibility(View.VISIBLE);
            mUserCoinsTextView.setVisibility(View.VISIBLE);

            // A price of 150 shows "150" in bold with the coin icon; a price of 0 or less shows
            // the free label and hides the coin icon.
            if (mStickerProduct.getPrice() > 0) {
                mPriceTextView.setText(Integer.toString(mStickerProduct.getPrice()));
                mCoinsImageView.setVisibility(View.VISIBLE);
            } else {
                mPriceTextView.setText(R.string.STICKER_DETAILS_FREE);
                mCoinsImageView.setVisibility(View.GONE);
            }

            mPurchaseButtonView.setEnabled(true);
            mPurchaseButtonView.setTag(Tag.PURCHASE);

            paddingH = getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_horizontal);
            paddingV = getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_vertical);
            mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH, paddingV);

            mPriceTextView.setTypeface(null, Typeface.BOLD);
        }
    }

    private void loadMainImage() {
        ImageDownloadTask task = new StickerImageDownloadTask(this, mStickerProduct, StickerImageDownloadTask.TYPE_MAIN);
        task.setFadeInOnComplete(true);
        task.setImageView(mMainImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }

    private void loadPreviewImage() {
        ImageDownloadTask task = new StickerImageDownloadTask(this, mStickerProduct, StickerImageDownloadTask.TYPE_PREVIEW);
        task.setFadeInOnComplete(true);
        task.setImageView(mPreviewImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }

    /**
     * A null user, or login type 0, gets a prompt to log in first; choosing continue sends a login
     * request and queues this prompt to reopen. A logged-in user gets a yes/no dialog naming the
     * title, subtitle and price, and yes starts the purchase.
     */
    private void askPurcahseStickerProduct() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        // Login type 0 counts as not logged in
        if (currentUser == null || currentUser.getLoginType() == 0) {
            String message = getString(R.string.SHOP_CONFIRM_LOGIN);
            String confirm = getString(R.string.COMMON_CONTINUE);
            String cancel = getString(R.string.COMMON_CANCEL);

            DialogUtils.showDialog(this, null, message, confirm, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        requestUserLogin();
                    }
                }
            });
        } else {
            String priceStr = Integer.toString(mStickerProduct.getPrice());

            String messageFormat = getString(R.string.STICKER_DETAILS_CONFIRM_PURCHASE);
            String message = String.format(messageFormat, mStickerProduct.getTitle(), mStickerProduct.getSubTitle(), priceStr);
            String confirm = getString(R.string.COMMON_YES);
            String cancel = getString(R.string.COMMON_NO);

            DialogUtils.showDialog(this, null, message, confirm, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        confirmPurchaseSticker();
                    }
                }
            });
        }
    }

    /**
     * The progress dialog stays up until the transaction broadcast arrives and
     * onTransactionCompleted hides it.
     */
    private void confirmPurchaseSticker() {
        DialogUtils.showProgressDialog(this, null);

        AppManager.getInstance(this).purchaseStickerProduct(mStickerProduct.getSetId());
    }

    /**
     * Runs on the transaction broadcast. On failure the message shows the ApiError's text, or the
     * common unknown-error string when no error was attached. On success the button is redrawn so
     * it matches AppManager's new purchase state.
     */
    private void onTransactionCompleted(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();

        if (!success) {
            String title = getString(R.string.SHOP_TITLE);

            String messageFormat = getString(R.string.STICKER_DETAILS_TRANSACTION_FAIL);
            String message = String.format(messageFormat, (error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR)));

            String confirm = getString(R.string.COMMON_CONFIRM);

            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        } else {
            // Update UI with success notice upon transaction success.
            DialogUtils.showConfirmDialog(this, R.string.SHOP_TITLE,
                    R.string.STICKER_DETAILS_TRANSACTION_SUCCESS, R.string.COMMON_CONFIRM, null);

            updatePurchaseButton();
        }

    }

    /**
     * AppManager.downloadStickers returns false when the download cannot start, which is reported
     * as not enough space. Otherwise the button is disabled with a progress of 0, and later values
     * arrive by broadcast.
     */
    private void downloadSticker() {
        // Start downloading all stickerImages
        boolean canDownload = AppManager.getInstance(this).downloadStickers(mStickerProduct);
        if (canDownload) {
            String stringFormat = getString(R.string.STICKER_DETAILS_DOWNLOADING);
            String downloadingText = String.format(stringFormat, 0);
            mPurchaseButtonView.setEnabled(false);
            mPurchaseButtonView.setTag(Tag.UNDEFINED);
            Log.v(DEBUG_TAG, "pading purchase" + paddingH);
            // Halves the horizontal padding while progress text is shown; for example, an expanded
            // padding of 40 px becomes 20 px on each side. A successful unzip restores the full
            // value.
            mPurchaseButtonView.setPadding(paddingH/2, paddingV, paddingH/2, paddingV);
            mPriceTextView.setText(downloadingText);
        } else {
            DialogUtils.showToastMessage(this, R.string.COMMON_NOT_ENOUGH_SPACE, Toast.LENGTH_SHORT, Gravity.CENTER);
        }

    }

     /**
      * Called only for broadcasts whose set id matches this product; it replaces the label with
      * the latest progress value.
      */
     private void onDownloadProgressUpdated(int progress) {
         // Update download progress
         String stringFormat = getResources().getString(R.string.STICKER_DETAILS_DOWNLOADING);
         String progressText = String.format(stringFormat, progress);
         mPriceTextView.setText(progressText);

     }

     /**
      * Success leaves the button disabled in the downloaded state with full padding. Failure
      * re-enables it with tag DOWNLOAD so the user can retry, and shows a toast.
      */
     private void onStickerUnzipped(boolean success) {
         if (success) {
             mPurchaseButtonView.setEnabled(false);
             mPurchaseButtonView.setTag(Tag.UNDEFINED);
             mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH, paddingV);
             mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOADED);

         } else {
             mPurchaseButtonView.setEnabled(true);
             mPurchaseButtonView.setTag(Tag.DOWNLOAD);
             mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOAD);

             DialogUtils.showToastMessage(this, R.string.STICKER_DETAILS_DOWNLOAD_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
         }
     }

    /**
     * The pending prompt is pushed before the broadcast goes out, so onUserLoggedIn finds it when
     * the login result comes back.
     */
    private void requestUserLogin() {
        mPendingActionList.add(PendingAction.ASK_STICKER_PURCAHSE);

        Intent intent = new Intent();
        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
        intent.putExtra("dataObject", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Replays the queued action on success; on failure it drops the action so a later login does
     * not reopen the purchase prompt.
     */
    private void onUserLoggedIn(boolean success) {
        if (success) {
            proceedPendingAction();
        } else {
            removeLastPendingAction();
        }
    }

    /**
     * Takes the most recent pending action, runs it, then removes the last entry; an empty list
     * makes this a no-op.
     */
    private void proceedPendingAction() {
        if (mPendingActionList.size() == 0) {
            return;
        }

        PendingAction lastAction = mPendingActionList.get(mPendingActionList.size() - 1);
        switch (lastAction) {
            case ASK_STICKER_PURCAHSE:
                askPurcahseStickerProduct();
                break;

            default:
                Log.e(DEBUG_TAG, "### Unknown pending action: " + lastAction);
                break;
        }

        removeLastPendingAction();
    }

    /**
     * Does nothing on an empty list, so a failed login with nothing queued is harmless.
     */
    private void removeLastPendingAction() {
        if (mPendingActionList.size() > 0) {
            mPendingActionList.remove(mPendingActionList.size() - 1);
        }
    }

    /**
     * Dispatches each registered action, matched case-insensitively, to a handler in this
     * activity; LocalBroadcastManager delivers on the main thread, so the handlers can touch views
     * directly.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                updateUserCoins();
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN")) {
                // A missing success extra counts as a failed login and clears the pending prompt.
                boolean success = intent.getBooleanExtra("success", false);
                onUserLoggedIn(success);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE")) {
                boolean success = intent.getBooleanExtra("success", false);
                // The error is read from "dataObject" and may be null, which
                // onTransactionCompleted handles.
                ApiError error = intent.getParcelableExtra("dataObject");
                onTransactionCompleted(success, error);
            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                // Progress broadcasts carry the set id as a serializable Integer under
                // "ProgressObject" and the progress under "dataObject"; comparing the id filters
                // out other sets downloading at the same time.
                int stickerSetId = (Integer) intent.getSerializableExtra("ProgressObject");
                if (stickerSetId == mStickerProduct.getSetId()) {
                    int progress = intent.getIntExtra("dataObject", 0);
                    onDownloadProgressUpdated(progress);
                }
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                // Unzip broadcasts carry the set id under "dataObject" instead, which reads as 0
                // when missing.
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                if (stickerSetId == mStickerProduct.getSetId()) {
                    boolean success = intent.getBooleanExtra("success", false);
                    onStickerUnzipped(success);
                }

            }
        }
    }

}
