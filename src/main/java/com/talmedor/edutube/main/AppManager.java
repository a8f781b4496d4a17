package com.talmedor.edutube.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import billing.StoreBilling;
import push.PushRegistration;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.talmedor.android.library.BZDevice;
import com.talmedor.android.library.BZFile;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.advertisement.Advertisement;
import com.talmedor.edutube.advertisement.AdvertisementUpdateResult;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeDetailsActivity;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.BadgeUpdateResult;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.category.CourseCategory;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebrityCellData;
import com.talmedor.edutube.celebrity.CelebritySearch;
import com.talmedor.edutube.celebrity.CelebrityUpdateResult;
import com.talmedor.edutube.chat.ChatCellData;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.chat.ChatSyncResult;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.chat.UserChatroomUpdateResult;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.lesson.CategorySummary;
import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.CoursePurchaseResult;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.lesson.LessonChatroomJoinResult;
import com.talmedor.edutube.lesson.LessonPurchaseResult;
import com.talmedor.edutube.lesson.LessonQuestion;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonProgressUpdateResult;
import com.talmedor.edutube.lesson.LessonQuestionSubmission;
import com.talmedor.edutube.lesson.VideoPlayLog;
import com.talmedor.edutube.lesson.LessonSearch;
import com.talmedor.edutube.lesson.LessonStudentResult;
import com.talmedor.edutube.lesson.LessonSuggestResult;
import com.talmedor.edutube.lesson.LessonUpdateResult;
import com.talmedor.edutube.lesson.VideoDownloadLog;
import com.talmedor.edutube.lesson.VideoShareLog;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.network.CommonRequestResult;
import com.talmedor.edutube.network.FileDownloadTask;
import com.talmedor.edutube.network.NetworkManager;
import com.talmedor.edutube.notification.ChatroomRequestUpdateResult;
import com.talmedor.edutube.notification.FriendRequestUpdateResult;
import com.talmedor.edutube.notification.UserChatroomRequestResult;
import com.talmedor.edutube.shop.CoinProduct;
import com.talmedor.edutube.shop.CoinPurchaseResult;
import com.talmedor.edutube.shop.CoinTransaction;
import com.talmedor.edutube.shop.CoinTransactionRecordResult;
import com.talmedor.edutube.shop.IapTransaction;
import com.talmedor.edutube.shop.PurchasedStickerSet;
import com.talmedor.edutube.shop.ShopProductUpdateResult;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.shop.StickerProduct;
import com.talmedor.edutube.shop.StickerPurchaseResult;
import com.talmedor.edutube.shop.StickerSetConfig;
import com.talmedor.edutube.shop.StickerTransaction;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserFriendRequest;
import com.talmedor.edutube.user.UserFriendRequestResult;
import com.talmedor.edutube.user.UserInfoResult;
import com.talmedor.edutube.user.UserLoginResult;
import com.talmedor.edutube.user.UserSyncResult;
import com.talmedor.edutube.utils.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton between the screens and the app server. It keeps the signed-in user
 * across starts, sends every API call through NetworkManager, keeps the answers through
 * DataManager and reports back with local broadcasts: actions from BroadcastMessage, extras
 * "success", "error" (ApiError) and "dataObject". It is also the NetworkManager callback for file
 * downloads.
 */
public class AppManager implements NetworkManager.NetworkManagerCallback {

	private static final String DEBUG_TAG = "AppManager";

	private static AppManager sAppManager;

	// Files and folders, relative to the app's data folder. Everything under CACHE_FOLDER can be
	// downloaded again and goes with clearCache(); downloads the user asked for are kept elsewhere.
	private static final String CURRENT_USER_FILE_NAME = "current_user.dat";
	private static final String CACHE_FOLDER = "cache";
	private static final String USER_IMAGE_FOLDER = "cache/users";
	private static final String CELEBRITY_IMAGE_FOLDER = "cache/celebrities";
	private static final String BADGE_IMAGE_FOLDER = "cache/badges";
	private static final String ADVERTISEMENT_IMAGE_FOLDER = "cache/advertisements";
	private static final String LESSON_THUMB_FOLDER = "cache/lessons";
	private static final String STICKER_IMAGE_FOLDER = "cache/stickers";
	private static final String STICKER_SET_FOLDER = "stickers";
	private static final String LESSON_VIDEO_FOLDER = "lesson_video";
	private static final String LESSON_QUESTION_FOLDER = "lesson_question";
	private static final String LESSON_SUBRIP_FOLDER = "lesson_subrip";
	private static final String LESSON_PDF_FOLDER = "lesson_pdf";
	private static final String APP_FILE_FOLDER = "app_files";
	private static final String STICKER_SET_CONFIG_FILE_NAME = "config.json";

	// Preference keys
	private static final String PREFS_SERVER_HOST = "SERVER_HOST";
	private static final String PREFS_APP_SERVER = "APP_SERVER";
	private static final String PREFS_LAST_UPDATE_TIME_FORMAT = "APP_MANAGER_LAST_UPDATE_TIME|%s|%d";
	private static final String PREFS_LAST_APP_UPDATE_MS = "APP_MANAGER_LAST_APP_UPDATE_MS";
	private static final String PREFS_PUSH_REGISTRATION_ID = "APP_MANAGER_PUSH_REGISTRATION_ID";
	private static final String PREFS_PUSH_REGISTRATION_USER_ID = "APP_MANAGER_PUSH_REGISTRATION_USER_ID";
	private static final String PREFS_PUSH_REGISTRATION_TIME_MS = "APP_MANAGER_PUSH_REGISTRATION_TIME_MS";

	// Query names of the file and image requests that no ApiConstant key holds
	private static final String PARAM_CELEBRITY_ID = "celebrity_id";
	private static final String PARAM_BADGE_ID = "badge_id";
	private static final String PARAM_ADVERTISEMENT_ID = "advertisement_id";
	private static final String PARAM_ROOM_ID = "room_id";
	private static final String PARAM_SET_ID = "set_id";
	private static final String PARAM_FILE = "file";

	// Code of the ApiError made for an answer that never came or could not be read
	private static final int NETWORK_ERROR_CODE = -1;
	private static final String PARSE_ERROR_MESSAGE = "COMMON_PARSE_ERROR";

	// Steps of the start-up sync, run one after the other
	private static final int APP_UPDATE_STEP_APP_DATA = 0;
	private static final int APP_UPDATE_STEP_USER_DATA = 1;
	private static final int APP_UPDATE_STEP_CHAT_DATA = 2;
	private static final int APP_UPDATE_STEP_LESSON_DATA = 3;
	private static final int APP_UPDATE_STEP_BADGE_DATA = 4;

	/**
	 * True while the user sync is in flight. USER_DATA_DID_SYNC follows when it turns false.
	 */
	public boolean isSyncingUserData = false;

	private Context mContext;

	/**
	 * The signed-in user, kept in a file so it survives restarts; null when signed out.
	 */
	private volatile User mCurrentUser;

	private boolean mIsUpdatingAppData = false;

	/**
	 * The coin purchase recorded on the server and waiting for the store's answer.
	 */
	private IapTransaction mPendingIapTransaction;

	/**
	 * Download logs of the lesson videos downloading now, by lesson id.
	 */
	private Map<Integer, VideoDownloadLog> mVideoDownloadLogs =
			Collections.synchronizedMap(new HashMap<Integer, VideoDownloadLog>());

	private interface ResponseHandler {
		void onResponse(String response);
	}

	/**
	 * The first context creates the instance and only its application context is kept. Later
	 * calls ignore their argument.
	 */
	public static synchronized AppManager getInstance(Context context) {
		if (null == sAppManager) {
			sAppManager = new AppManager(context.getApplicationContext());
		}

		return sAppManager;
	}

	private AppManager(Context context) {
		Log.d(DEBUG_TAG, "Init: " + context);
		mContext = context;
		mCurrentUser = loadCurrentUser();

		// File downloads report back here
		NetworkManager.getInstance(mContext).setCallback(this);
	}

	// --------------------------------------------------------------
	// App lifecycle and settings -----------------------------------

	/**
	 * Runs the start-up sync: app update, user data, chat data, lessons and celebrities, badges,
	 * one after the other. Without forceUpdate it runs only when the last one started more than
	 * APP_UPDATE_THRESHOLD_SEC ago. A second call while one runs does nothing.
	 */
	public void handleAppDidBecomeActive(boolean forceUpdate) {
		if (mIsUpdatingAppData) {
			Log.d(DEBUG_TAG, "handleAppDidBecomeActive: update in progress");
			return;
		}

		long now = System.currentTimeMillis();
		long lastUpdate = PreferenceUtils.getInstance(mContext).getLongValue(PREFS_LAST_APP_UPDATE_MS, 0L);
		if (!forceUpdate && (now - lastUpdate) < AppSetting.APP_UPDATE_THRESHOLD_SEC * 1000L) {
			Log.d(DEBUG_TAG, "handleAppDidBecomeActive: updated " + (now - lastUpdate) + " ms ago");
			return;
		}

		mIsUpdatingAppData = true;
		PreferenceUtils.getInstance(mContext).saveValueForKey(PREFS_LAST_APP_UPDATE_MS, now);

		// The lesson list waits for LESSON_DID_UPDATE and CELEBRITY_DID_UPDATE after this.
		broadcastMessage(BroadcastMessage.APP_WILL_GET_UPDATE, true, null, null);

		proceedAppUpdate(APP_UPDATE_STEP_APP_DATA);
	}

	private void proceedAppUpdate(int step) {
		Runnable nextStep = makeAppUpdateStep(step + 1);
		switch (step) {
			case APP_UPDATE_STEP_APP_DATA:
				updateAppDataFromServer(nextStep);
				break;
			case APP_UPDATE_STEP_USER_DATA:
				syncUserData(nextStep);
				break;
			case APP_UPDATE_STEP_CHAT_DATA:
				syncChatData(nextStep);
				break;
			case APP_UPDATE_STEP_LESSON_DATA:
				// the celebrity update follows the lessons
				updateLessonsFromServer(nextStep);
				break;
			case APP_UPDATE_STEP_BADGE_DATA:
				updateBadgesFromServer(nextStep);
				break;
			default:
				Log.d(DEBUG_TAG, "App update finished");
				mIsUpdatingAppData = false;
				break;
		}
	}

	private Runnable makeAppUpdateStep(final int step) {
		return new Runnable() {
			@Override
			public void run() {
				proceedAppUpdate(step);
			}
		};
	}

	private void runNextStep(Runnable nextStep) {
		if (null != nextStep) {
			nextStep.run();
		}
	}

	/**
	 * The preferences of the answer are saved as they come (texts and settings the screens read
	 * through PreferenceUtils), and its files are downloaded into the app's data folder.
	 */
	private void updateAppDataFromServer(final Runnable nextStep) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_APP_UPDATE, false));
		params.put(ApiConstant.KEY_APP_VERSION, BZDevice.getAppVersionString(mContext, "%s"));
		params.put(ApiConstant.KEY_DEVICE_PLATFORM, ApiConstant.VALUE_PLATFORM_ANDROID);
		params.put(ApiConstant.KEY_LANGUAGE, getAppLanguageName());

		startPostRequest(ApiConstant.PATH_APP_UPDATE, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				AppUpdateResult result = JSONParser.parseAppUpdateResult(response);
				if (null == result.getError()) {
					if (null != result.getPreferences()) {
						for (AppPreference preference : result.getPreferences()) {
							PreferenceUtils.getInstance(mContext).saveValueForKey(preference.getKey(), preference.getValue());
						}
					}

					if (null != result.getFiles()) {
						for (AppFile appFile : result.getFiles()) {
							downloadAppFile(appFile);
						}
					}

					saveLastUpdateTime(ApiConstant.PATH_APP_UPDATE, false, result.getTimeStamp());
				} else {
					Log.e(DEBUG_TAG, "### updateAppDataFromServer: " + result.getError().getMessage());
				}

				processAwards(result);
				runNextStep(nextStep);
			}
		});
	}

	private void downloadAppFile(AppFile appFile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_FILE, appFile.getSourcePath());

		FileDownloadTask downloadTask = new FileDownloadTask();
		downloadTask.setSourcePath(getApiUrlString(ApiConstant.PATH_DOWNLOAD_FILE, params));
		downloadTask.setTargetPath(getAppFilePath(appFile.getTargetPath()));
		downloadTask.setExpectedFileSize(appFile.getFileSize() > 0 ? appFile.getFileSize() : FileDownloadTask.UNKNOWN_FILE_SIZE);
		NetworkManager.getInstance(mContext).addFileDownloadTask(downloadTask);
	}

	/**
	 * Offers to download again the lesson videos whose download never finished; otherwise their
	 * logs are dropped.
	 */
	public void alertIfVideoDownloadUnfinished(Activity activity) {
		final List<Lesson> lessons = new ArrayList<Lesson>();
		List<VideoDownloadLog> downloadLogs = DataManager.getInstance(mContext).getUnfinishedVideoDownloadLogs(getCurrentUserId());
		for (VideoDownloadLog downloadLog : downloadLogs) {
			Lesson lesson = DataManager.getInstance(mContext).getLessonById(downloadLog.getLessonId());
			// a download running now is not unfinished
			if (null != lesson && !isDownloadingLessonVideo(lesson)) {
				lessons.add(lesson);
			}
		}

		if (lessons.size() == 0) {
			return;
		}

		String title = activity.getString(R.string.APP_NAME);
		String message = PreferenceUtils.getInstance(mContext).getStringValue("LESSON_VIDEO_DOWNLOAD_UNFINISHED");
		String yes = activity.getString(R.string.COMMON_YES);
		String no = activity.getString(R.string.COMMON_NO);
		DialogUtils.showDialog(activity, title, message, yes, no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataManager.getInstance(mContext).clearAllUnfinishedDownloadLogs();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					for (Lesson lesson : lessons) {
						downloadLessonVideo(lesson);
					}
				} else {
					for (Lesson lesson : lessons) {
						new File(getLessonVideoFilePath(lesson.getLessonId())).delete();
					}
				}
			}
		});
	}

	/**
	 * The app ships no tutorial pages, so there is nothing to show.
	 */
	public void showTutorial(Activity activity) {
		Log.d(DEBUG_TAG, "showTutorial: no tutorial pages");
	}

	/**
	 * Size of the files that clearCache() removes, e.g. "1.2 MB".
	 */
	public String calculateCacheSize() {
		File cacheFolder = new File(BZFile.makeFilePathInAppDataFolder(mContext, CACHE_FOLDER));
		long size = calculateFileSize(cacheFolder);
		return Formatter.formatFileSize(mContext, size);
	}

	/**
	 * Removes the cached images at once. Downloaded videos, sticker sets and app files stay.
	 */
	public void clearCache() {
		File cacheFolder = new File(BZFile.makeFilePathInAppDataFolder(mContext, CACHE_FOLDER));
		deleteFile(cacheFolder);
		Log.d(DEBUG_TAG, "clearCache: " + cacheFolder);
	}

	private long calculateFileSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (null != children) {
				for (File child : children) {
					size += calculateFileSize(child);
				}
			}
		} else if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (null != children) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Registers this device's push id with the server (PATH_REGISTER_DEVICE) when notifications are
	 * wanted and the id is not registered yet for the current user, or its registration is older
	 * than GCM_REGISTRATION_EXPIRY_TIME_MS.
	 */
	public void registerGcmIfNeeded(boolean receiveNotification) {
		if (!receiveNotification) {
			return;
		}

		final String registrationId = PushRegistration.getRegistrationId(mContext);
		final int userId = getCurrentUserId();

		PreferenceUtils preferences = PreferenceUtils.getInstance(mContext);
		String registeredId = preferences.getStringValue(PREFS_PUSH_REGISTRATION_ID);
		int registeredUserId = preferences.getIntValue(PREFS_PUSH_REGISTRATION_USER_ID, 0);
		long registrationTime = preferences.getLongValue(PREFS_PUSH_REGISTRATION_TIME_MS, 0L);
		long now = System.currentTimeMillis();
		if (registrationId.equals(registeredId) && registeredUserId == userId
				&& (now - registrationTime) < AppSetting.GCM_REGISTRATION_EXPIRY_TIME_MS) {
			Log.d(DEBUG_TAG, "registerGcmIfNeeded: registered");
			return;
		}

		HashMap<String, String> params = makeUserParams();
		putDeviceParams(params);
		params.put(ApiConstant.KEY_PUSH_TOKEN, registrationId);

		startPostRequest(ApiConstant.PATH_REGISTER_DEVICE, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = new CommonRequestResult();
				JSONParser.parseCommonDataForApiResult(JSONParser.parseJSONString(response), result);
				if (null == result.getError()) {
					PreferenceUtils preferences = PreferenceUtils.getInstance(mContext);
					preferences.saveValueForKey(PREFS_PUSH_REGISTRATION_ID, registrationId);
					preferences.saveValueForKey(PREFS_PUSH_REGISTRATION_USER_ID, userId);
					preferences.saveValueForKey(PREFS_PUSH_REGISTRATION_TIME_MS, System.currentTimeMillis());
				} else {
					Log.e(DEBUG_TAG, "### registerGcmIfNeeded: " + result.getError().getMessage());
				}

				processAwards(result);
			}
		});
	}

	/**
	 * Subtitles are shown unless the setting says otherwise.
	 */
	public boolean isShowSubrip() {
		return PreferenceUtils.getInstance(mContext).getBooleanValue(AppSetting.PREFS_SUBRIP, true);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focusedView = activity.getCurrentFocus();
		if (null != focusedView) {
			IBinder windowToken = focusedView.getWindowToken();
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	// App lifecycle and settings end ===============================================================================================

	// --------------------------------------------------------------
	// Coin products and purchases ----------------------------------

	/**
	 * With fromServer the products come from the server first. Each product then gets its localized
	 * price from the server's price (the store stand-in has no prices of its own), and
	 * SHOP_COIN_PRODUCT_DID_UPDATE follows.
	 */
	public void updateIapProducts(boolean fromServer) {
		if (!fromServer) {
			updateCoinProductPrices(DataManager.getInstance(mContext).getAllAvailableCoinProducts());
			broadcastMessage(BroadcastMessage.SHOP_COIN_PRODUCT_DID_UPDATE, true, null, null);
			return;
		}

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_COIN_PRODUCT_DATA, false));

		startPostRequest(ApiConstant.PATH_GET_COIN_PRODUCT_DATA, params, new ResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {
				ShopProductUpdateResult result = JSONParser.parseCoinProductUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					List<CoinProduct> coinProducts = (List<CoinProduct>) result.getProducts();
					DataManager.getInstance(mContext).updateCoinProducts(coinProducts);
					saveLastUpdateTime(ApiConstant.PATH_GET_COIN_PRODUCT_DATA, false, result.getTimeStamp());
				}

				updateCoinProductPrices(DataManager.getInstance(mContext).getAllAvailableCoinProducts());
				broadcastMessage(BroadcastMessage.SHOP_COIN_PRODUCT_DID_UPDATE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	private void updateCoinProductPrices(List<CoinProduct> coinProducts) {
		for (CoinProduct coinProduct : coinProducts) {
			String localizedPrice = String.format(Locale.US, "%.2f", coinProduct.getPrice());
			DataManager.getInstance(mContext).updatePriceAndLocalizedPriceForCoinProduct(
					coinProduct.getPrice(), localizedPrice, coinProduct.getProductKey());
		}
	}

	public List<CoinProduct> loadAllCoinProducts() {
		return DataManager.getInstance(mContext).getAllAvailableCoinProducts();
	}

	/**
	 * Records the purchase on the server first. SHOP_COIN_TRANSACTION_DID_READY follows when it is
	 * recorded (the shop then calls purchaseItemWithQuantity), else
	 * SHOP_COIN_TRANSACTION_DID_COMPLETE with the error.
	 */
	public void recordIapTransaction(final String productKey) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_PRODUCT_KEY, productKey);

		startPostRequest(ApiConstant.PATH_PURCHASE_COIN_PRODUCT, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CoinPurchaseResult result = JSONParser.parseCoinPurchaseResult(response);
				if (null == result.getError()) {
					IapTransaction transaction = result.getTransaction();
					if (BZUtils.isNullOrEmptyString(transaction.getProductKey())) {
						transaction.setProductKey(productKey);
					}
					transaction.setState(IapTransaction.IapTransactionState.STARTED);
					DataManager.getInstance(mContext).updateIapTransaction(transaction);
					mPendingIapTransaction = transaction;

					broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_READY, true, null, null);
				} else {
					broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, result.getError(), null);
				}

				processAwards(result);
			}
		});
	}

	/**
	 * Opens the store's purchase screen; its answer comes back through the activity's
	 * onActivityResult to handleIabPurchaseActivityResult.
	 */
	public void purchaseItemWithQuantity(Activity activity, String productKey, int quantity) {
		Intent intent = StoreBilling.makePurchaseIntent(activity, productKey, quantity);
		activity.startActivityForResult(intent, ActivityCode.GOOGLE_PLAY_IAB);
	}

	/**
	 * Returns true when the result is the store's answer to the pending coin purchase, which it
	 * then consumes: paid goes to the server for verification (SHOP_VERIFYING_TRANSACTION first),
	 * anything else cancels the purchase on the server. SHOP_COIN_TRANSACTION_DID_COMPLETE follows
	 * either way.
	 */
	public boolean handleIabPurchaseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != ActivityCode.GOOGLE_PLAY_IAB || null == mPendingIapTransaction) {
			return false;
		}

		IapTransaction transaction = mPendingIapTransaction;
		mPendingIapTransaction = null;

		if (resultCode == Activity.RESULT_OK && null != data
				&& !BZUtils.isNullOrEmptyString(data.getStringExtra(StoreBilling.EXTRA_RECEIPT))) {
			verifyIapTransaction(transaction,
					data.getStringExtra(StoreBilling.EXTRA_RECEIPT),
					data.getStringExtra(StoreBilling.EXTRA_SIGNATURE));
		} else {
			cancelIapTransaction(transaction);
		}

		return true;
	}

	private void verifyIapTransaction(final IapTransaction transaction, String receipt, String signature) {
		broadcastMessage(BroadcastMessage.SHOP_VERIFYING_TRANSACTION, true, null, null);

		transaction.setState(IapTransaction.IapTransactionState.VERIFYING);
		transaction.setReceipt(receipt);
		DataManager.getInstance(mContext).updateIapTransaction(transaction);

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_TRANSACTION_ID, String.valueOf(transaction.getTransactionId()));
		params.put(ApiConstant.KEY_TRANSACTION_RECEIPT, receipt);
		params.put(ApiConstant.KEY_SIGNATURE, signature);
		params.put(ApiConstant.KEY_PRODUCT_KEY, transaction.getProductKey());

		startPostRequest(ApiConstant.PATH_VERIFY_IAP_TRANSACTION, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CoinPurchaseResult result = JSONParser.parseCoinPurchaseResult(response);
				boolean success = (null == result.getError());
				if (success) {
					transaction.setState(IapTransaction.IapTransactionState.COMPLETED);
					transaction.setCompletionTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
					updateCurrentUserCoins(result.getCoins());
				} else {
					transaction.setState(IapTransaction.IapTransactionState.INVALID_RECEPIT);
				}
				DataManager.getInstance(mContext).updateIapTransaction(transaction);

				broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, success, result.getError(), null);
				if (success) {
					broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null, null);
				}
				processAwards(result);
			}
		});
	}

	private void cancelIapTransaction(final IapTransaction transaction) {
		transaction.setState(IapTransaction.IapTransactionState.CANCELED);
		DataManager.getInstance(mContext).updateIapTransaction(transaction);

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_TRANSACTION_ID, String.valueOf(transaction.getTransactionId()));
		params.put(ApiConstant.KEY_PRODUCT_KEY, transaction.getProductKey());

		startPostRequest(ApiConstant.PATH_CANCEL_COIN_PURCHASE, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CoinPurchaseResult result = JSONParser.parseCoinPurchaseResult(response);
				// a cancelled purchase is never a success
				broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * Always sends SHOP_COIN_TRAN_RECORD_DID_FETCH with a result, which holds the error on
	 * failure. numberOfRecords is the number of records asked for.
	 */
	public void getUserPurchaseRecordFromServer(int afterId, int beforeId, int numberOfRecords) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_FIRST_ID, String.valueOf(afterId));
		params.put(ApiConstant.KEY_LAST_ID, String.valueOf(beforeId));
		params.put(ApiConstant.KEY_LIMIT, String.valueOf(numberOfRecords));

		startPostRequest(ApiConstant.PATH_GET_PURCHASE_RECORD, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CoinTransactionRecordResult result = JSONParser.parseCoinTransactionRecordResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateCoinTransactions(result.getTransactions());
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
				broadcastMessage(BroadcastMessage.SHOP_COIN_TRAN_RECORD_DID_FETCH, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	public List<CoinTransaction> getUserPurchaseRecord(int afterId, int beforeId, int numberOfRecords) {
		return DataManager.getInstance(mContext).getCoinTransactions(getCurrentUserId(), afterId, beforeId, numberOfRecords);
	}

	private void updateCurrentUserCoins(int coins) {
		User currentUser = getCurrentUser();
		if (null != currentUser) {
			currentUser.setCoins(coins);
			saveCurrentUser();
		}
	}

	// Coin products and purchases end ===============================================================================================

	// --------------------------------------------------------------
	// User and login -----------------------------------------------

	public User getCurrentUser() {
		return mCurrentUser;
	}

	private int getCurrentUserId() {
		User currentUser = mCurrentUser;
		return (null != currentUser) ? currentUser.getUserId() : 0;
	}

	private void setCurrentUser(User user) {
		mCurrentUser = user;
		saveCurrentUser();
	}

	private File getCurrentUserFile() {
		return new File(mContext.getFilesDir(), CURRENT_USER_FILE_NAME);
	}

	private User loadCurrentUser() {
		User user = null;
		File userFile = getCurrentUserFile();
		if (userFile.exists()) {
			ObjectInputStream inputStream = null;
			try {
				inputStream = new ObjectInputStream(new FileInputStream(userFile));
				user = (User) inputStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(inputStream);
			}
		}
		Log.d(DEBUG_TAG, "loadCurrentUser: " + ((null != user) ? user.getUserId() : "none"));
		return user;
	}

	/**
	 * Writes the current user to its file, or removes the file when signed out.
	 */
	private synchronized void saveCurrentUser() {
		File userFile = getCurrentUserFile();
		User user = mCurrentUser;
		if (null == user) {
			userFile.delete();
			return;
		}

		ObjectOutputStream outputStream = null;
		try {
			outputStream = new ObjectOutputStream(new FileOutputStream(userFile));
			outputStream.writeObject(user);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(outputStream);
		}
	}

	/**
	 * The password comes encoded already. USER_DID_LOGIN tells the result; on success the user
	 * and chat data are synced next (USER_DATA_DID_SYNC, USER_CHAT_DATA_DID_SYNC).
	 */
	public void userLogin(String email, String encodedPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_EMAIL, email);
		params.put(ApiConstant.KEY_PASSWORD, encodedPassword);
		putDeviceParams(params);

		startPostRequest(ApiConstant.PATH_USER_LOGIN_EMAIL, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserLoginResult result = JSONParser.parseUserLoginResult(response);
				boolean success = (null == result.getError()) && (null != result.getUser())
						&& result.getUser().getUserId() > 0;
				if (success) {
					setCurrentUser(result.getUser());
				}

				broadcastMessage(BroadcastMessage.USER_DID_LOGIN, success, result.getError(), null);
				processAwards(result);

				if (success) {
					syncUserData(new Runnable() {
						@Override
						public void run() {
							syncChatData(null);
						}
					});
				}
			}
		});
	}

	/**
	 * The user is signed out here whatever the server answers; USER_DID_LOGOUT tells the server's
	 * answer. The chat list logs out of chat on that broadcast.
	 */
	public void userLogout() {
		HashMap<String, String> params = makeUserParams();

		startPostRequest(ApiConstant.PATH_USER_LOGOUT, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				boolean success = JSONParser.parseUserLogoutResult(response);

				setCurrentUser(null);
				mPendingIapTransaction = null;
				isSyncingUserData = false;

				broadcastMessage(BroadcastMessage.USER_DID_LOGOUT, success, null, null);
			}
		});
	}

	/**
	 * Brings the current user's data up to date (coins, details, bought lessons and their progress,
	 * badges, submissions, sticker sets) while isSyncingUserData is true; USER_DATA_DID_SYNC
	 * follows. Nothing is done when signed out.
	 */
	private void syncUserData(final Runnable nextStep) {
		final User currentUser = getCurrentUser();
		if (null == currentUser) {
			runNextStep(nextStep);
			return;
		}

		isSyncingUserData = true;

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_USER_SYNC, true));

		startPostRequest(ApiConstant.PATH_USER_SYNC, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserSyncResult result = JSONParser.parseUserSyncResult(response);
				boolean success = (null == result.getError());
				// The answer is dropped when the user signed out or changed meanwhile.
				if (success && currentUser == getCurrentUser()) {
					currentUser.syncUser(result.getUser());
					saveCurrentUser();

					DataManager dataManager = DataManager.getInstance(mContext);
					dataManager.updateLessonTransactions(result.getLessonTransactions());
					dataManager.updateLessonProgresses(result.getProgresses());
					dataManager.updateUserBadges(result.getUserBadges());
					dataManager.updateAssignmentSubmissions(result.getSubmissions());
					dataManager.updateStickerTransactions(result.getStickers());

					saveLastUpdateTime(ApiConstant.PATH_USER_SYNC, true, result.getTimeStamp());

					int userId = currentUser.getUserId();
					if (result.isProfileImageUpdated()
							|| (!new File(getUserProfileImageCachePath(userId)).exists() && !BZUtils.isNullOrEmptyString(currentUser.getProfileImg()))) {
						downloadUserImage(getUserProfileImageRequestPath(userId), getUserProfileImageCachePath(userId),
								BroadcastMessage.USER_PROFILE_IMG_DID_UPDATE);
					}
					if (result.isProfileCoverUpdated()
							|| (!new File(getUserCoverImageCachePath(userId)).exists() && !BZUtils.isNullOrEmptyString(currentUser.getProfileCover()))) {
						downloadUserImage(getUserCoverImageRequestPath(userId), getUserCoverImageCachePath(userId),
								BroadcastMessage.USER_PROFILE_COVER_DID_UPDATE);
					}
				} else if (!success) {
					Log.e(DEBUG_TAG, "### syncUserData: " + result.getError().getMessage());
				}

				isSyncingUserData = false;
				broadcastMessage(BroadcastMessage.USER_DATA_DID_SYNC, success, result.getError(), null);
				processAwards(result);

				runNextStep(nextStep);
			}
		});
	}

	/**
	 * The image replaces the cached one; the broadcast is sent when it is there.
	 */
	private void downloadUserImage(String requestPath, String cachePath, String completeNotification) {
		FileDownloadTask downloadTask = new FileDownloadTask();
		downloadTask.setSourcePath(requestPath);
		downloadTask.setTargetPath(cachePath);
		downloadTask.setExpectedFileSize(FileDownloadTask.UNKNOWN_FILE_SIZE);
		downloadTask.setCompleteNotification(completeNotification);
		NetworkManager.getInstance(mContext).addFileDownloadTask(downloadTask);
	}

	/**
	 * Friends, chat rooms and their members of the current user; USER_CHAT_DATA_DID_SYNC follows.
	 */
	private void syncChatData(final Runnable nextStep) {
		if (null == getCurrentUser()) {
			runNextStep(nextStep);
			return;
		}

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_USER_SYNC_CHAT, true));

		startPostRequest(ApiConstant.PATH_USER_SYNC_CHAT, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				ChatSyncResult result = JSONParser.parseChatSyncResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager dataManager = DataManager.getInstance(mContext);
					dataManager.updateUserFriends(result.getFriends());
					dataManager.updateUserChatrooms(result.getChatrooms());
					dataManager.updateUserChatroomMembers(result.getMembers());

					saveLastUpdateTime(ApiConstant.PATH_USER_SYNC_CHAT, true, result.getTimeStamp());
				}

				broadcastMessage(BroadcastMessage.USER_CHAT_DATA_DID_SYNC, success, result.getError(), null);
				processAwards(result);

				runNextStep(nextStep);
			}
		});
	}

	// User and login end ===============================================================================================

	// --------------------------------------------------------------
	// Profile ------------------------------------------------------

	/**
	 * user holds the new username and details only. On success they are copied into the current
	 * user; USER_DETAILS_DID_UPDATE, then USER_DATA_DID_UPDATE.
	 */
	public void updateUserDetails(final User user) {
		HashMap<String, String> params = makeUserParams();
		params.putAll(user.getDetailsUpdateInfo());
		// the status message is not edited there, so the current one is kept
		User currentUser = getCurrentUser();
		if (null != currentUser) {
			params.put(User.COL_STATUS_MESSAGE, currentUser.getStatusMessage());
		}

		startPostRequest(ApiConstant.PATH_UPDATE_USER_DETAILS, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseUserDetailsUpdateResult(response);
				boolean success = (null == result.getError()) && result.isSuccess();
				User currentUser = getCurrentUser();
				if (success && null != currentUser) {
					// not syncUser: the given user has no coins or chat id
					currentUser.setUsername(user.getUsername());
					currentUser.setDetails(user.getDetails());
					saveCurrentUser();
				}

				broadcastMessage(BroadcastMessage.USER_DETAILS_DID_UPDATE, success, result.getError(), null);
				if (success) {
					broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null, null);
				}
				processAwards(result);
			}
		});
	}

	public void uploadProfileIcon(File imageFile) {
		uploadUserImage(ApiConstant.PATH_UPLOAD_USER_ICON, imageFile, true);
	}

	public void uploadProfileCover(File imageFile) {
		uploadUserImage(ApiConstant.PATH_UPLOAD_USER_COVER, imageFile, false);
	}

	/**
	 * On success the uploaded file becomes the cached image of the current user.
	 * USER_PROFILE_IMG_DID_UPDATE or USER_PROFILE_COVER_DID_UPDATE follows either way.
	 */
	private void uploadUserImage(final String path, final File imageFile, final boolean isProfileImage) {
		HashMap<String, String> params = makeUserParams();

		startMultiPartRequest(path, params, imageFile, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = isProfileImage
						? JSONParser.parseUserUploadIconResult(response)
						: JSONParser.parseUserUploadCoverResult(response);
				boolean success = (null == result.getError()) && result.isSuccess();
				User currentUser = getCurrentUser();
				if (success && null != currentUser) {
					int userId = currentUser.getUserId();
					String cachePath = isProfileImage ? getUserProfileImageCachePath(userId) : getUserCoverImageCachePath(userId);
					copyFile(Uri.fromFile(imageFile), new File(cachePath));
				}

				String action = isProfileImage ? BroadcastMessage.USER_PROFILE_IMG_DID_UPDATE : BroadcastMessage.USER_PROFILE_COVER_DID_UPDATE;
				broadcastMessage(action, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * The current user's cached profile image, or null for the default one.
	 */
	public Bitmap loadCurrentUserProfileImg() {
		User currentUser = getCurrentUser();
		if (null == currentUser) {
			return null;
		}
		return decodeImageFile(getUserProfileImageCachePath(currentUser.getUserId()));
	}

	public Bitmap loadCurrentUserProfileCover() {
		User currentUser = getCurrentUser();
		if (null == currentUser) {
			return null;
		}
		return decodeImageFile(getUserCoverImageCachePath(currentUser.getUserId()));
	}

	private Bitmap decodeImageFile(String filePath) {
		Bitmap bitmap = null;
		if (new File(filePath).exists()) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}

	/**
	 * Another user's profile; USER_INFO_DID_FETCH carries the UserInfoResult.
	 */
	public void getUserInfoFromServer(int userId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_FRIEND_ID, String.valueOf(userId));

		startPostRequest(ApiConstant.PATH_GET_USER_INFO, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserInfoResult result = JSONParser.parseUserInfoResult(response);
				boolean success = (null == result.getError());

				Bundle bundle = new Bundle();
				bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
				broadcastMessage(BroadcastMessage.USER_INFO_DID_FETCH, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * Display names of all countries, sorted.
	 */
	public List<String> getCountries() {
		List<String> countries = new ArrayList<String>();
		for (String isoCountryCode : Locale.getISOCountries()) {
			String displayName = new Locale("", isoCountryCode).getDisplayCountry();
			if (!BZUtils.isNullOrEmptyString(displayName)) {
				countries.add(displayName);
			}
		}
		Collections.sort(countries);
		return countries;
	}

	// Profile end ===============================================================================================

	// --------------------------------------------------------------
	// Friends and friend requests ----------------------------------

	/**
	 * USER_FRIEND_REQUEST_DID_SEND tells the result.
	 */
	public void sendFriendRequest(int userId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_FRIEND_ID, String.valueOf(userId));

		startPostRequest(ApiConstant.PATH_ADD_FRIEND, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserFriendRequestResult result = JSONParser.parseUserFriendRequestResult(response);
				boolean success = (null == result.getError());
				if (success) {
					keepFriendRequestResult(result);
				}

				broadcastMessage(BroadcastMessage.USER_FRIEND_REQUEST_DID_SEND, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * Sets a friend request's status (2 cancelled, 3 accepted, 4 declined). An accepted request
	 * brings the new friend. USER_FRIEND_REQUEST_STATUS_DID_UPDATE carries opponentQbChatId, whom
	 * the screens then tell through chat.
	 */
	public void updateFriendRequest(int senderId, int recipientId, final int opponentQbChatId, int status) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_SENDER_ID, String.valueOf(senderId));
		params.put(ApiConstant.KEY_RECIPIENT_ID, String.valueOf(recipientId));
		params.put(ApiConstant.KEY_STATUS, String.valueOf(status));

		startPostRequest(ApiConstant.PATH_UPDATE_FRIEND_REQUEST, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserFriendRequestResult result = JSONParser.parseUserFriendRequestResult(response);
				boolean success = (null == result.getError());
				if (success) {
					keepFriendRequestResult(result);
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BroadcastMessage.KEY_DATA_OBJECT, opponentQbChatId);
				broadcastMessage(BroadcastMessage.USER_FRIEND_REQUEST_STATUS_DID_UPDATE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * The answer's request is kept, and its friend when it carries one (a request accepted).
	 */
	private void keepFriendRequestResult(UserFriendRequestResult result) {
		UserFriendRequest request = result.getRequest();
		if (null != request && request.getRequestId() > 0) {
			List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
			requests.add(request);
			DataManager.getInstance(mContext).updateUserFriendRequests(requests);
		}

		UserFriend friend = result.getFriend();
		if (null != friend && friend.getFriendId() > 0) {
			List<UserFriend> friends = new ArrayList<UserFriend>();
			friends.add(friend);
			DataManager.getInstance(mContext).updateUserFriends(friends);
		}
	}

	/**
	 * The friend stays in the local table, black-listed, so the lists leave it out.
	 * USER_FRIEND_DID_REMOVE tells the result.
	 */
	public void removeFriend(final int userId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_FRIEND_ID, String.valueOf(userId));

		startPostRequest(ApiConstant.PATH_REMOVE_FRIEND, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserFriendRequestResult result = JSONParser.parseUserFriendRequestResult(response);
				boolean success = (null == result.getError());
				if (success) {
					List<UserFriend> removedFriends = new ArrayList<UserFriend>();
					for (UserFriend friend : DataManager.getInstance(mContext).getFriends(getCurrentUserId(), null)) {
						if (friend.getFriendId() == userId) {
							friend.setBlackList(1);
							removedFriends.add(friend);
						}
					}
					DataManager.getInstance(mContext).updateUserFriends(removedFriends);
				}

				broadcastMessage(BroadcastMessage.USER_FRIEND_DID_REMOVE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * A page of the current user's friend requests (with the pending ones when withPendingRequest);
	 * USER_FRIEND_REQUEST_DID_UPDATE carries the FriendRequestUpdateResult.
	 */
	public void getFriendRequestFromServer(boolean withPendingRequest, int firstId, String firstUpdateTime,
			int lastId, String lastUpdateTime, int limit) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_WITH_PENDING_REQUEST, withPendingRequest ? "1" : "0");
		params.put(ApiConstant.KEY_FIRST_ID, String.valueOf(firstId));
		params.put(ApiConstant.KEY_FIRST_UPDATE_TIME, firstUpdateTime);
		params.put(ApiConstant.KEY_LAST_ID, String.valueOf(lastId));
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, lastUpdateTime);
		params.put(ApiConstant.KEY_LIMIT, String.valueOf(limit));

		startPostRequest(ApiConstant.PATH_GET_USER_FRIEND_REQUEST, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				FriendRequestUpdateResult result = JSONParser.parseFriendRequestUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateUserFriendRequests(result.getPendingRequestArray());
					DataManager.getInstance(mContext).updateUserFriendRequests(result.getRequestHistoryArray());
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
				broadcastMessage(BroadcastMessage.USER_FRIEND_REQUEST_DID_UPDATE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	public List<UserFriendRequest> getUserPendingFriendRequests() {
		return DataManager.getInstance(mContext).getPendingFriendRequests(getCurrentUserId());
	}

	public List<UserFriendRequest> getUserFriendRequestHistories(int firstRequestId, String firstRequestTime,
			int lastRequestId, String lastRequestTime, int limit) {
		return DataManager.getInstance(mContext).getHistoryFriendRequests(getCurrentUserId(),
				firstRequestId, firstRequestTime, lastRequestId, lastRequestTime, limit);
	}

	public void setFriendRequestsAllRead() {
		boolean success = DataManager.getInstance(mContext).setFriendRequestsAllread();
		broadcastMessage(BroadcastMessage.FRIEND_REQUEST_ALL_READ, success, null, null);
	}

	/**
	 * Unread friend requests and chat room invitations together.
	 */
	public int getUnreadNotificationMessageCount() {
		DataManager dataManager = DataManager.getInstance(mContext);
		return dataManager.getUnreadFriendRequestCount() + dataManager.getUnreadChatroomRequestCount();
	}

	public List<UserFriend> loadAllFriendData(List<Integer> excludedFriendIds) {
		return DataManager.getInstance(mContext).getFriends(getCurrentUserId(), excludedFriendIds);
	}

	// Friends and friend requests end ===============================================================================================

	// --------------------------------------------------------------
	// Badges -------------------------------------------------------

	private void updateBadgesFromServer(final Runnable nextStep) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_BADGE_DATA, false));

		startPostRequest(ApiConstant.PATH_GET_BADGE_DATA, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				BadgeUpdateResult result = JSONParser.parseBadgeUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateBadges(result.getBadges());
					saveLastUpdateTime(ApiConstant.PATH_GET_BADGE_DATA, false, result.getTimeStamp());
				}

				broadcastMessage(BroadcastMessage.BADGE_DID_UPDATE, success, result.getError(), null);
				processAwards(result);

				runNextStep(nextStep);
			}
		});
	}

	/**
	 * Every active badge with the current user's progress.
	 */
	public List<BadgeProgress> getCurrentUserBadges() {
		return DataManager.getInstance(mContext).getBadgeWithUserProgress(getCurrentUserId(), 0);
	}

	public List<BadgeProgress> getBadgeWithProgressByCourseId(int courseId) {
		return DataManager.getInstance(mContext).getBadgeWithUserProgress(getCurrentUserId(), courseId);
	}

	public List<BadgeProgress> getBadgeWithUserProgressByBadgeProgressArray(List<BadgeProgress> badgeProgresses) {
		return DataManager.getInstance(mContext).getBadgeWithUserProgressByBadgeProgressArray(badgeProgresses);
	}

	/**
	 * mode 1: the current user's badge, 2: another user's.
	 */
	public void showBadgePopup(Activity activity, BadgeProgress badgeProgress, int mode) {
		Intent intent = new Intent(activity, BadgeDetailsActivity.class);
		intent.putExtra(BroadcastMessage.KEY_DATA_OBJECT, badgeProgress);
		intent.putExtra(BadgeDetailsActivity.INTENT_KEY_CURRENT_USER, mode);
		activity.startActivity(intent);
	}

	public String getBadgeImageRequestPath(int badgeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_BADGE_ID, String.valueOf(badgeId));
		return getApiUrlString(ApiConstant.PATH_GET_BADGE_IMAGE, params);
	}

	/**
	 * active: the image in colour, else its grey copy.
	 */
	public String getBadgeImageCachePath(int badgeId, boolean active) {
		String fileName = active ? String.format(Locale.US, "%d.png", badgeId) : String.format(Locale.US, "%d_inactive.png", badgeId);
		return makeFilePath(BADGE_IMAGE_FOLDER, fileName);
	}

	/**
	 * The web address shared with a badge: its image on the server.
	 */
	public String getBadgeShareUrl(Badge badge) {
		return getBadgeImageRequestPath(badge.getBadgeId());
	}

	// Badges end ===============================================================================================

	// --------------------------------------------------------------
	// Lessons, courses and categories ------------------------------

	public void getUpdatedLessonsFromServer() {
		updateLessonsFromServer(null);
	}

	/**
	 * Categories, courses, lessons, their sequences, questions and assignments; LESSON_DID_UPDATE
	 * follows, then the celebrity update (the lesson list waits for both).
	 */
	private void updateLessonsFromServer(final Runnable nextStep) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_LESSON_DATA, false));
		params.put(ApiConstant.KEY_LANGUAGE, getAppLanguageName());

		startPostRequest(ApiConstant.PATH_GET_LESSON_DATA, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonUpdateResult result = JSONParser.parseLessonUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager dataManager = DataManager.getInstance(mContext);
					dataManager.updateCategories(result.getCategories());
					dataManager.updateCourses(result.getCourses());
					dataManager.updateCourseSequences(result.getCourseSequences());
					dataManager.updateLessons(result.getLessons());
					dataManager.updateLessonSequences(result.getLessonSequences());
					dataManager.updateLessonQuestions(result.getQuestions());
					dataManager.updateAssignments(result.getAssignments());

					saveLastUpdateTime(ApiConstant.PATH_GET_LESSON_DATA, false, result.getTimeStamp());
				}

				broadcastMessage(BroadcastMessage.LESSON_DID_UPDATE, success, result.getError(), null);
				processAwards(result);

				updateCelebritiesFromServer(nextStep);
			}
		});
	}

	public List<LessonCellData> loadAllLessonCellData() {
		List<LessonCellData> cellDatas = DataManager.getInstance(mContext).getAllAvailableLessonCellDataForUser(0, getCurrentUserId());
		fillLessonCellData(cellDatas);
		return cellDatas;
	}

	/**
	 * The lessons the current user bought, each once.
	 */
	public List<LessonCellData> loadMyLessonCellData() {
		List<LessonCellData> cellDatas = new ArrayList<LessonCellData>();
		Set<Integer> lessonIds = new HashSet<Integer>();
		for (LessonCellData cellData : DataManager.getInstance(mContext).getUserPurchasedLessonCellData(getCurrentUserId())) {
			if (lessonIds.add(cellData.getLesson().getLessonId())) {
				cellDatas.add(cellData);
			}
		}
		fillLessonCellData(cellDatas);
		return cellDatas;
	}

	public List<LessonCellData> loadLessonCellDataByCelebrityId(int celebrityId) {
		List<LessonCellData> cellDatas = new ArrayList<LessonCellData>();
		for (LessonCellData cellData : loadAllLessonCellData()) {
			if (cellData.getCelebrityId() == celebrityId) {
				cellDatas.add(cellData);
			}
		}
		return cellDatas;
	}

	public LessonCellData getLessonCellDataByLesson(Lesson lesson) {
		LessonCellData cellData = DataManager.getInstance(mContext).getLessonCellDataByLessonIdForUser(lesson.getLessonId(), getCurrentUserId());
		if (null != cellData) {
			List<LessonCellData> cellDatas = new ArrayList<LessonCellData>();
			cellDatas.add(cellData);
			fillLessonCellData(cellDatas);
		}
		return cellData;
	}

	/**
	 * DataManager's rows carry the lesson, its category, tutor id and progress, and the purchase
	 * flag only where their query works it out: the flag and the tutor's name are added here.
	 */
	private void fillLessonCellData(List<LessonCellData> cellDatas) {
		DataManager dataManager = DataManager.getInstance(mContext);

		Set<Integer> purchasedLessonIds = new HashSet<Integer>();
		for (LessonCellData purchased : dataManager.getUserPurchasedLessonCellData(getCurrentUserId())) {
			purchasedLessonIds.add(purchased.getLesson().getLessonId());
		}

		Map<Integer, Celebrity> celebrities = new HashMap<Integer, Celebrity>();
		for (LessonCellData cellData : cellDatas) {
			cellData.setPurchased(purchasedLessonIds.contains(cellData.getLesson().getLessonId()));

			int celebrityId = cellData.getCelebrityId();
			if (!celebrities.containsKey(celebrityId)) {
				celebrities.put(celebrityId, dataManager.getCelebrityById(celebrityId));
			}
			Celebrity celebrity = celebrities.get(celebrityId);
			if (null != celebrity) {
				cellData.setCelebrityName(celebrity.getCelebrityName());
			}
		}
	}

	public Course getCourseById(int courseId) {
		return DataManager.getInstance(mContext).getCourseByCourseId(courseId);
	}

	public CourseCategory getCourseCategoryById(int categoryId) {
		return DataManager.getInstance(mContext).getCategoryById(categoryId);
	}

	public List<CategorySummary> loadAllCategories() {
		return DataManager.getInstance(mContext).getAllCategoriesWithSummary();
	}

	/**
	 * Lesson id to the name of its category.
	 */
	public Map<Integer, String> getLessonCategoryMap() {
		return DataManager.getInstance(mContext).getLessonCategoryMap();
	}

	/**
	 * categoryName is the localized name; it is looked for within the stored names.
	 */
	public List<LessonCellData> getFilteredLessonsByCategory(String categoryName, List<LessonCellData> cellDatas) {
		int categoryId = DataManager.getInstance(mContext).getCategoryIdByName(categoryName);
		List<LessonCellData> filteredCellDatas = new ArrayList<LessonCellData>();
		for (LessonCellData cellData : cellDatas) {
			if (cellData.getCategoryId() == categoryId) {
				filteredCellDatas.add(cellData);
			}
		}
		return filteredCellDatas;
	}

	/**
	 * courseTitle is the course's title in the app language, as the lesson list shows it.
	 */
	public List<LessonCellData> getFilteredLessonsByCourseTitle(String courseTitle, List<LessonCellData> cellDatas) {
		List<LessonCellData> filteredCellDatas = new ArrayList<LessonCellData>();
		for (LessonCellData cellData : cellDatas) {
			Course course = getCourseById(cellData.getLesson().getCourseId());
			if (null != course && courseTitle.equals(getLocalizedString(course.getTitle()))) {
				filteredCellDatas.add(cellData);
			}
		}
		return filteredCellDatas;
	}

	/**
	 * Lessons whose localized title holds lessonTitle, ignoring case.
	 */
	public List<LessonCellData> getFilteredLessonsByLessonTitle(String lessonTitle, List<LessonCellData> cellDatas) {
		String searchText = lessonTitle.toLowerCase(Locale.ENGLISH);
		List<LessonCellData> filteredCellDatas = new ArrayList<LessonCellData>();
		for (LessonCellData cellData : cellDatas) {
			String title = getLocalizedString(cellData.getLesson().getTitle());
			if (null != title && title.toLowerCase(Locale.ENGLISH).contains(searchText)) {
				filteredCellDatas.add(cellData);
			}
		}
		return filteredCellDatas;
	}

	/**
	 * Lessons holding every word of keywords (ignoring case) in their title, introduction,
	 * keywords or tutor name.
	 */
	public List<LessonCellData> getFilteredLessonsByKeywords(String keywords, List<LessonCellData> cellDatas) {
		String[] words = keywords.toLowerCase(Locale.ENGLISH).trim().split("\\s+");
		List<LessonCellData> filteredCellDatas = new ArrayList<LessonCellData>();
		for (LessonCellData cellData : cellDatas) {
			Lesson lesson = cellData.getLesson();
			String searchableText = getLocalizedString(lesson.getTitle()) + " "
					+ getLocalizedString(lesson.getIntroduction()) + " "
					+ lesson.getKeyword() + " "
					+ getLocalizedString(cellData.getCelebrityName());
			searchableText = searchableText.toLowerCase(Locale.ENGLISH);

			boolean matched = true;
			for (String word : words) {
				if (!searchableText.contains(word)) {
					matched = false;
					break;
				}
			}
			if (matched) {
				filteredCellDatas.add(cellData);
			}
		}
		return filteredCellDatas;
	}

	/**
	 * Kept locally first, then sent to the server; the record is marked uploaded when it got there.
	 */
	public void recordLessonSearch(String keyword) {
		final LessonSearch search = DataManager.getInstance(mContext).createLessonSearchRecord(keyword, getCurrentUserId());

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_KEYWORD, keyword);
		params.put(ApiConstant.KEY_CREATION_TIME, BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));

		startPostRequest(ApiConstant.PATH_RECORD_LESSON_SEARCH, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseLessonSearchResult(response);
				if (null == result.getError() && result.isUploaded()) {
					search.setUploaded(true);
					DataManager.getInstance(mContext).updateLessonSearch(search);
				}
				processAwards(result);
			}
		});
	}

	/**
	 * Classmates of a lesson; LESSON_STUDENT_DID_FETCH carries them as an ArrayList of User.
	 */
	public void getLessonStudentFromServerWithLimit(int lessonId, int limit) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));
		params.put(ApiConstant.KEY_LIMIT, String.valueOf(limit));

		startPostRequest(ApiConstant.PATH_GET_LESSON_STUDENT, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonStudentResult result = JSONParser.parseLessonStudentFetchResult(response);
				boolean success = (null == result.getError());

				Bundle bundle = new Bundle();
				if (null != result.getStudents()) {
					bundle.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, new ArrayList<User>(result.getStudents()));
				}
				broadcastMessage(BroadcastMessage.LESSON_STUDENT_DID_FETCH, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * LESSON_SUGGEST_DID_FETCH carries the lessons as an ArrayList of Lesson.
	 */
	public void getSuggestedLessonFromServerWithLimit(int lessonId, int limit) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));
		params.put(ApiConstant.KEY_LIMIT, String.valueOf(limit));

		startPostRequest(ApiConstant.PATH_GET_LESSON_SUGGEST, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonSuggestResult result = JSONParser.parseLessonSuggestFetchResult(response);
				boolean success = (null == result.getError());

				Bundle bundle = new Bundle();
				if (null != result.getLessons()) {
					bundle.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, new ArrayList<Lesson>(result.getLessons()));
				}
				broadcastMessage(BroadcastMessage.LESSON_SUGGEST_DID_FETCH, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * Buys a lesson with coins. PURCHASE_LESSON_DID_COMPLETE tells the result; USER_DATA_DID_UPDATE
	 * follows a purchase (the coins changed).
	 */
	public void purchaseLesson(int lessonId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));

		startPostRequest(ApiConstant.PATH_PURCHASE_LESSON, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonPurchaseResult result = JSONParser.parseLessonPurchaseResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateLessonTransaction(result.getTransaction());
					DataManager.getInstance(mContext).updateLessonProgress(result.getProgress());
					updateCurrentUserCoins(result.getCoins());
				}

				broadcastMessage(BroadcastMessage.PURCHASE_LESSON_DID_COMPLETE, success, result.getError(), null);
				if (success) {
					broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null, null);
				}
				processAwards(result);
			}
		});
	}

	/**
	 * Buys the lessons of a course not bought yet. PURCHASE_COURSE_DID_COMPLETE carries courseId.
	 */
	public void purchaseCourse(final int courseId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_COURSE_ID, String.valueOf(courseId));

		startPostRequest(ApiConstant.PATH_PURCHASE_COURSE, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CoursePurchaseResult result = new CoursePurchaseResult(JSONParser.parseJSONString(response));
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateLessonTransactions(result.getTransactions());
					DataManager.getInstance(mContext).updateLessonProgresses(result.getProgresses());
					updateCurrentUserCoins(result.getCoins());
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BroadcastMessage.KEY_DATA_OBJECT, courseId);
				broadcastMessage(BroadcastMessage.PURCHASE_COURSE_DID_COMPLETE, success, result.getError(), bundle);
				if (success) {
					broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null, null);
				}
				processAwards(result);
			}
		});
	}

	public boolean isCoursePurchased(int courseId) {
		return DataManager.getInstance(mContext).isCoursePurchased(courseId, getCurrentUserId());
	}

	/**
	 * The course price less what the current user paid for its lessons already, never below 0.
	 */
	public int calculateCoursePrice(int courseId) {
		Course course = DataManager.getInstance(mContext).getCourseByCourseId(courseId);
		if (null == course) {
			return 0;
		}
		int paid = DataManager.getInstance(mContext).getLessonTransactionTotalCost(courseId, getCurrentUserId());
		return Math.max(course.getPrice() - paid, 0);
	}

	/**
	 * Kept locally first, then sent to the server.
	 */
	public void addVideoShareLog(int lessonId, int platform, String postId) {
		final VideoShareLog shareLog = DataManager.getInstance(mContext).createVideoShareLog(lessonId, getCurrentUserId(), platform, postId);
		if (null == shareLog) {
			return;
		}

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));
		params.put(ApiConstant.KEY_SHARE_PLATFORM, String.valueOf(platform));
		params.put(ApiConstant.KEY_SHARE_TIME, shareLog.getLocalShareTime());
		params.put(ApiConstant.KEY_POST_ID, postId);

		startPostRequest(ApiConstant.PATH_UPDATE_VIDEO_SHARE_LOG, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseVideoShareLogResult(response);
				if (null == result.getError() && result.isUploaded()) {
					shareLog.setUploaded(true);
					DataManager.getInstance(mContext).updateVideoShareLog(shareLog);
				}
				processAwards(result);
			}
		});
	}

	/**
	 * The question page for the player's web view: the downloaded copy when there is one, else the
	 * server's (PATH_DOWNLOAD_FILE with the page's name).
	 */
	public String getLessonQuestionFilePath(LessonQuestion question) {
		File cacheFile = new File(getLessonQuestionCachePath(question));
		if (cacheFile.exists()) {
			return Uri.fromFile(cacheFile).toString();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_FILE, getLessonQuestionFileName(question));
		return getApiUrlString(ApiConstant.PATH_DOWNLOAD_FILE, params);
	}

	/**
	 * The page's name with Lesson.QUESTION_LANG_REPLACEMENT replaced by the app language.
	 */
	private String getLessonQuestionFileName(LessonQuestion question) {
		return question.getQuestionFile().replace(Lesson.QUESTION_LANG_REPLACEMENT, getAppLanguageName());
	}

	private String getLessonQuestionCachePath(LessonQuestion question) {
		return makeFilePath(LESSON_QUESTION_FOLDER, getLessonQuestionFileName(question));
	}

	public String getLessonVideoThumbRequestPath(int lessonId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));
		return getApiUrlString(ApiConstant.PATH_GET_LESSON_THUMB, params);
	}

	public String getLessonVideoThumbCachePath(int lessonId) {
		return makeFilePath(LESSON_THUMB_FOLDER, String.format(Locale.US, "%d.png", lessonId));
	}

	// Lessons, courses and categories end ===============================================================================================

	// --------------------------------------------------------------
	// Lesson player and PDF reader ---------------------------------

	/**
	 * The stream of a bought lesson's video (the server answers only for a bought lesson).
	 */
	public String getLessonVideoUrl(Lesson lesson) {
		return makeLessonVideoDownloadTask(lesson).getSourcePath();
	}

	/**
	 * The downloaded video: the file downloadLessonVideo writes and isLessonVideoExists looks for.
	 */
	public String getLessonVideoFilePath(Lesson lesson) {
		return getLessonVideoFilePath(lesson.getLessonId());
	}

	public String getLessonSubripCachePath(Lesson lesson) {
		return makeFilePath(LESSON_SUBRIP_FOLDER, String.format(Locale.US, "%d.srt", lesson.getLessonId()));
	}

	/**
	 * LESSON_SUBRIP_DID_DOWNLOAD ("success", "ProgressObject" the lesson id) follows.
	 */
	public void downloadLessonSubrip(Lesson lesson) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lesson.getLessonId()));
		addLessonFileDownloadTask(getApiUrlString(ApiConstant.PATH_DOWNLOAD_LESSON_SUBRIP, params),
				getLessonSubripCachePath(lesson), lesson.getLessonId(), BroadcastMessage.LESSON_SUBRIP_DID_DOWNLOAD);
	}

	/**
	 * Fetches each question page not yet on the device; LESSON_QUESTTION_DID_DOWNLOAD
	 * ("ProgressObject" the question id) follows each.
	 */
	public void downloadLessonQuestions(List<LessonQuestion> questions) {
		for (LessonQuestion question : questions) {
			String cachePath = getLessonQuestionCachePath(question);
			if (!new File(cachePath).exists()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(PARAM_FILE, getLessonQuestionFileName(question));
				addLessonFileDownloadTask(getApiUrlString(ApiConstant.PATH_DOWNLOAD_FILE, params),
						cachePath, question.getQuestionId(), BroadcastMessage.LESSON_QUESTION_DID_DOWNLOAD);
			}
		}
	}

	public String getLessonPdfCachePath(Lesson lesson) {
		return makeFilePath(LESSON_PDF_FOLDER, String.format(Locale.US, "%d.pdf", lesson.getLessonId()));
	}

	/**
	 * A PDF lesson's file (named by its video_file column), for a bought lesson;
	 * LESSON_PDF_DID_DOWNLOAD ("success", "ProgressObject" the lesson id) follows.
	 */
	public void downloadLessonPdf(Lesson lesson) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lesson.getLessonId()));
		params.put(PARAM_FILE, lesson.getVideoFile());
		addLessonFileDownloadTask(getApiUrlString(ApiConstant.PATH_DOWNLOAD_FILE, params),
				getLessonPdfCachePath(lesson), lesson.getLessonId(), BroadcastMessage.LESSON_PDF_DID_DOWNLOAD);
	}

	private void addLessonFileDownloadTask(String sourcePath, String targetPath, int id, String notification) {
		FileDownloadTask downloadTask = new FileDownloadTask();
		downloadTask.setSourcePath(sourcePath);
		downloadTask.setTargetPath(targetPath);
		downloadTask.setExpectedFileSize(FileDownloadTask.UNKNOWN_FILE_SIZE);
		downloadTask.setProgressObject(Integer.valueOf(id));
		downloadTask.setCompleteNotification(notification);
		downloadTask.setFailNotification(notification);
		NetworkManager.getInstance(mContext).addFileDownloadTask(downloadTask);
	}

	/**
	 * Once the server has taken the progress, it is kept and sent as LESSON_PROGRESS_DID_UPDATE
	 * with the LessonProgress as "dataObject".
	 */
	public void updateLessonProgress(final LessonProgress lessonProgress) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonProgress.getLessonId()));
		params.put(ApiConstant.KEY_PROGRESS_ID, String.valueOf(lessonProgress.getProgressId()));
		params.put(ApiConstant.KEY_CURRENT_PROGRESS, String.valueOf(lessonProgress.getProgress()));
		startPostRequest(ApiConstant.PATH_UPDATE_LESSON_PROGRESS, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonProgressUpdateResult result = JSONParser.parseLessonProgressUpdateResult(response);
				processAwards(result);
				if (null == result.getError() && result.isUpdated()) {
					DataManager.getInstance(mContext).updateLessonProgress(lessonProgress);
					Bundle bundle = new Bundle();
					bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, lessonProgress);
					broadcastMessage(BroadcastMessage.LESSON_PROGRESS_DID_UPDATE, true, null, bundle);
				}
			}
		});
	}

	/**
	 * The answer is kept, then sent; the record is marked uploaded once the server has it.
	 */
	public void recordAnswerSubmission(int lessonId, int questionId, String selectedAns, boolean correct, boolean skip) {
		final LessonQuestionSubmission submission = DataManager.getInstance(mContext)
				.createAnswerSubmissionRecord(selectedAns, correct, skip, getCurrentUserId(), questionId);
		if (null == submission) {
			return;
		}
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));
		params.put(ApiConstant.KEY_QUESTION_ID, String.valueOf(submission.getQuestionId()));
		params.put(ApiConstant.KEY_SELECTED_ANS, submission.getSelectedAns());
		params.put(ApiConstant.KEY_CORRECT, String.valueOf(submission.isCorrectIntValue()));
		params.put(ApiConstant.KEY_SKIP, String.valueOf(submission.isSkipIntValue()));
		params.put(ApiConstant.KEY_CREATION_TIME, submission.getCreationTime());
		startPostRequest(ApiConstant.PATH_RECORD_ANSWER_SUBMISSION, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseAnswerSubmissionResult(response);
				processAwards(result);
				if (result.isUploaded()) {
					submission.setUploaded(true);
					DataManager.getInstance(mContext).updateAnswerSubmission(submission);
				}
			}
		});
	}

	/**
	 * Opens the play log of a lesson (start time now); null when it could not be stored.
	 */
	public VideoPlayLog addVideoPlayLog(int lessonId) {
		return DataManager.getInstance(mContext).createVideoPlayLog(lessonId, getCurrentUserId());
	}

	/**
	 * Closes the play log (end time now), then sends it; it is marked uploaded once the server has it.
	 */
	public void updateVideoPlayLog(final VideoPlayLog playLog) {
		playLog.setLocalEndTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
		DataManager.getInstance(mContext).updateVideoPlayLog(playLog);

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(playLog.getLessonId()));
		params.put(ApiConstant.KEY_START_TIME, playLog.getLocalStartTime());
		params.put(ApiConstant.KEY_END_TIME, playLog.getLocalEndTime());
		startPostRequest(ApiConstant.PATH_UPDATE_VIDEO_PLAY_LOG, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseVideoPlayLogResult(response);
				processAwards(result);
				if (result.isSuccess()) {
					playLog.setUploaded(true);
					DataManager.getInstance(mContext).updateVideoPlayLog(playLog);
				}
			}
		});
	}

	// Lesson player and PDF reader end ===============================================================================================

	// --------------------------------------------------------------
	// Lesson video download ----------------------------------------

	/**
	 * Starts downloading the lesson's video; false when there is not enough free space for it.
	 * Progress comes as LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE, the end as
	 * LESSON_VIDEO_DID_DOWNLOAD, both with the lesson id under "ProgressObject".
	 */
	public boolean downloadLessonVideo(Lesson lesson) {
		File videoFile = new File(getLessonVideoFilePath(lesson.getLessonId()));
		File videoFolder = videoFile.getParentFile();
		videoFolder.mkdirs();
		if (lesson.getVideoFileSize() > videoFolder.getUsableSpace()) {
			return false;
		}

		FileDownloadTask downloadTask = makeLessonVideoDownloadTask(lesson);
		NetworkManager networkManager = NetworkManager.getInstance(mContext);
		if (!networkManager.isDownloadTaskExists(downloadTask)) {
			VideoDownloadLog downloadLog = DataManager.getInstance(mContext).createVideoDownloadLog(lesson.getLessonId(), getCurrentUserId());
			if (null != downloadLog) {
				mVideoDownloadLogs.put(lesson.getLessonId(), downloadLog);
			}
		}
		networkManager.addFileDownloadTask(downloadTask);
		return true;
	}

	/**
	 * The video is there once its download has finished.
	 */
	public boolean isLessonVideoExists(Lesson lesson) {
		File videoFile = new File(getLessonVideoFilePath(lesson.getLessonId()));
		return videoFile.exists() && !isDownloadingLessonVideo(lesson);
	}

	public boolean isDownloadingLessonVideo(Lesson lesson) {
		return NetworkManager.getInstance(mContext).isDownloadTaskExists(makeLessonVideoDownloadTask(lesson));
	}

	private FileDownloadTask makeLessonVideoDownloadTask(Lesson lesson) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lesson.getLessonId()));

		FileDownloadTask downloadTask = new FileDownloadTask();
		downloadTask.setSourcePath(getApiUrlString(ApiConstant.PATH_GET_LESSON_VIDEO, params));
		downloadTask.setTargetPath(getLessonVideoFilePath(lesson.getLessonId()));
		downloadTask.setExpectedFileSize(lesson.getVideoFileSize());
		downloadTask.setProgressNotification(BroadcastMessage.LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE);
		downloadTask.setProgressObject(Integer.valueOf(lesson.getLessonId()));
		downloadTask.setCompleteNotification(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD);
		downloadTask.setFailNotification(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD);
		return downloadTask;
	}

	private String getLessonVideoFilePath(int lessonId) {
		return makeFilePath(LESSON_VIDEO_FOLDER, String.format(Locale.US, "%d.mp4", lessonId));
	}

	/**
	 * A finished download closes its log, which then goes to the server; the log of a failed one
	 * stays unfinished (the next start offers to download it again).
	 */
	private void onLessonVideoDownloaded(FileDownloadTask downloadTask, boolean success) {
		int lessonId = (Integer) downloadTask.getProgressObject();
		VideoDownloadLog downloadLog = mVideoDownloadLogs.remove(lessonId);

		if (success && null != downloadLog) {
			downloadLog.setLocalEndTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
			DataManager.getInstance(mContext).updateVideoDownloadLog(downloadLog);
			uploadVideoDownloadLog(downloadLog);
		}

		broadcastDownloadResult(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD, success, downloadTask);
	}

	private void uploadVideoDownloadLog(final VideoDownloadLog downloadLog) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(downloadLog.getLessonId()));
		params.put(ApiConstant.KEY_START_TIME, downloadLog.getLocalStartTime());
		params.put(ApiConstant.KEY_END_TIME, downloadLog.getLocalEndTime());

		startPostRequest(ApiConstant.PATH_UPDATE_VIDEO_DOWNLOAD_LOG, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseVideoDownloadLogResult(response);
				if (null == result.getError() && result.isUploaded()) {
					downloadLog.setUploaded(true);
					DataManager.getInstance(mContext).updateVideoDownloadLog(downloadLog);
				}
				processAwards(result);
			}
		});
	}

	// Lesson video download end ===============================================================================================

	// --------------------------------------------------------------
	// Celebrities --------------------------------------------------

	public void getUpdatedCelebritiesFromServer() {
		updateCelebritiesFromServer(null);
	}

	private void updateCelebritiesFromServer(final Runnable nextStep) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_CELEBRITY_DATA, false));

		startPostRequest(ApiConstant.PATH_GET_CELEBRITY_DATA, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CelebrityUpdateResult result = JSONParser.parseCelebrityUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateCelebrities(result.getCelebrities());
					DataManager.getInstance(mContext).updateCelebritySequences(result.getCelebritySequences());
					saveLastUpdateTime(ApiConstant.PATH_GET_CELEBRITY_DATA, false, result.getTimeStamp());
				}

				broadcastMessage(BroadcastMessage.CELEBRITY_DID_UPDATE, success, result.getError(), null);
				processAwards(result);

				runNextStep(nextStep);
			}
		});
	}

	public List<CelebrityCellData> loadAllCelebrityCellData(int userId) {
		return DataManager.getInstance(mContext).getAllAvailableCelebrityCellData(userId);
	}

	public void recordCelebritySearch(String keyword) {
		final CelebritySearch search = DataManager.getInstance(mContext).createCelebritySearchRecord(keyword, getCurrentUserId());

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_KEYWORD, keyword);
		params.put(ApiConstant.KEY_CREATION_TIME, BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));

		startPostRequest(ApiConstant.PATH_RECORD_CELEBRITY_SEARCH, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = JSONParser.parseCelebritySearchResult(response);
				if (null == result.getError() && result.isUploaded() && null != search) {
					search.setUploaded(true);
					DataManager.getInstance(mContext).updateCelebritySearch(search);
				}
				processAwards(result);
			}
		});
	}

	public String getCelebrityProfileImageRequestPath(int celebrityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_CELEBRITY_ID, String.valueOf(celebrityId));
		return getApiUrlString(ApiConstant.PATH_GET_CELEBRITY_PROFILE, params);
	}

	public String getCelebrityProfileImageCachePath(int celebrityId) {
		return makeFilePath(CELEBRITY_IMAGE_FOLDER, String.format(Locale.US, "%d_profile.png", celebrityId));
	}

	public String getCelebrityCoverImageRequestPath(int celebrityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_CELEBRITY_ID, String.valueOf(celebrityId));
		return getApiUrlString(ApiConstant.PATH_GET_CELEBRITY_COVER, params);
	}

	public String getCelebrityCoverImageCachePath(int celebrityId) {
		return makeFilePath(CELEBRITY_IMAGE_FOLDER, String.format(Locale.US, "%d_cover.png", celebrityId));
	}

	// Celebrities end ===============================================================================================

	// --------------------------------------------------------------
	// Stickers -----------------------------------------------------

	/**
	 * SHOP_STICKER_PRODUCT_DID_UPDATE tells the result.
	 */
	public void getUpdatedStickerProductsFromServer() {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_STICKER_PRODUCT_DATA, false));

		startPostRequest(ApiConstant.PATH_GET_STICKER_PRODUCT_DATA, params, new ResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {
				ShopProductUpdateResult result = JSONParser.parseStickerProductUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					List<StickerProduct> stickerProducts = (List<StickerProduct>) result.getProducts();
					DataManager.getInstance(mContext).updateStickerProducts(stickerProducts);
					saveLastUpdateTime(ApiConstant.PATH_GET_STICKER_PRODUCT_DATA, false, result.getTimeStamp());
				}

				broadcastMessage(BroadcastMessage.SHOP_STICKER_PRODUCT_DID_UPDATE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	public List<StickerProduct> loadAllStickerProducts() {
		return DataManager.getInstance(mContext).getAllAvailableStickerProducts();
	}

	/**
	 * Buys a sticker set with coins. SHOP_STICKER_TRANSACTION_DID_COMPLETE carries the ApiError as
	 * "dataObject"; USER_DATA_DID_UPDATE follows a purchase.
	 */
	public void purchaseStickerProduct(int stickerSetId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_STICKER_ID, String.valueOf(stickerSetId));

		startPostRequest(ApiConstant.PATH_PURCHASE_STICKER_PRODUCT, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				StickerPurchaseResult result = JSONParser.parseStickerPurchaseResult(response);
				boolean success = (null == result.getError());
				if (success) {
					List<StickerTransaction> transactions = new ArrayList<StickerTransaction>();
					transactions.add(result.getTransaction());
					DataManager.getInstance(mContext).updateStickerTransactions(transactions);
					updateCurrentUserCoins(result.getCoins());
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getError());
				broadcastMessage(BroadcastMessage.SHOP_STICKER_TRANSACTION_DID_COMPLETE, success, null, bundle);
				if (success) {
					broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null, null);
				}
				processAwards(result);
			}
		});
	}

	public boolean hasUserPurchaseSticker(StickerProduct stickerProduct) {
		StickerTransaction transaction = DataManager.getInstance(mContext)
				.getStickerTransactionByUserIdAndStickerSetId(getCurrentUserId(), stickerProduct.getSetId());
		return null != transaction;
	}

	public boolean hasUserDownloadStickers(StickerProduct stickerProduct) {
		return getStickerSetConfigFile(stickerProduct.getSetId()).exists();
	}

	/**
	 * Starts downloading a bought sticker set; false when there is not enough free space for it.
	 * Progress comes as SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE with the set id under
	 * "ProgressObject"; after the download the set is unzipped and SHOP_STICKER_DID_UNZIP carries
	 * the set id as "dataObject".
	 */
	public boolean downloadStickers(StickerProduct stickerProduct) {
		int stickerSetId = stickerProduct.getSetId();
		File stickerSetFolder = new File(getStickerSetFolderPath(stickerSetId));
		stickerSetFolder.mkdirs();
		if (stickerProduct.getStickersFileSize() > stickerSetFolder.getUsableSpace()) {
			return false;
		}

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_STICKER_ID, String.valueOf(stickerSetId));

		FileDownloadTask downloadTask = new FileDownloadTask();
		downloadTask.setSourcePath(getApiUrlString(ApiConstant.PATH_DOWNLOAD_STICKER, params));
		downloadTask.setTargetPath(getStickerSetZipPath(stickerSetId));
		downloadTask.setExpectedFileSize(stickerProduct.getStickersFileSize() > 0 ? stickerProduct.getStickersFileSize() : FileDownloadTask.UNKNOWN_FILE_SIZE);
		downloadTask.setProgressNotification(BroadcastMessage.SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE);
		downloadTask.setProgressObject(Integer.valueOf(stickerSetId));
		downloadTask.setCompleteNotification(BroadcastMessage.SHOP_STICKER_DID_UNZIP);
		downloadTask.setFailNotification(BroadcastMessage.SHOP_STICKER_DID_UNZIP);
		NetworkManager.getInstance(mContext).addFileDownloadTask(downloadTask);
		return true;
	}

	/**
	 * Unzips a downloaded set into its folder off the main thread, then SHOP_STICKER_DID_UNZIP.
	 */
	private void unzipStickerSet(final int stickerSetId) {
		AsyncTask<Void, Void, Boolean> unzipTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				File zipFile = new File(getStickerSetZipPath(stickerSetId));
				File stickerSetFolder = new File(getStickerSetFolderPath(stickerSetId));
				boolean success = unzipFile(zipFile, stickerSetFolder);
				zipFile.delete();
				return success && getStickerSetConfigFile(stickerSetId).exists();
			}

			@Override
			protected void onPostExecute(Boolean success) {
				onStickerSetUnzipped(stickerSetId, success);
			}
		};
		unzipTask.execute();
	}

	private void onStickerSetUnzipped(int stickerSetId, boolean success) {
		Bundle bundle = new Bundle();
		bundle.putInt(BroadcastMessage.KEY_DATA_OBJECT, stickerSetId);
		broadcastMessage(BroadcastMessage.SHOP_STICKER_DID_UNZIP, success, null, bundle);
	}

	/**
	 * The set's files sit at its root, so only the entries' file names are used.
	 */
	private boolean unzipFile(File zipFile, File targetFolder) {
		boolean success = false;
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[1024];
			ZipEntry entry;
			while (null != (entry = zipInputStream.getNextEntry())) {
				if (entry.isDirectory()) {
					continue;
				}

				File targetFile = new File(targetFolder, new File(entry.getName()).getName());
				FileOutputStream outputStream = new FileOutputStream(targetFile);
				try {
					int readBytes;
					while ((readBytes = zipInputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, readBytes);
					}
				} finally {
					outputStream.close();
				}
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(zipInputStream);
		}
		return success;
	}

	/**
	 * Every sticker set the current user bought, with its stickers once downloaded (an empty
	 * sticker list otherwise).
	 */
	public List<PurchasedStickerSet> loadPurchasedStickerSets() {
		List<PurchasedStickerSet> stickerSets = new ArrayList<PurchasedStickerSet>();

		List<String> stickerSetIds = new ArrayList<String>();
		for (StickerTransaction transaction : DataManager.getInstance(mContext).getStickerTransactionsByUserId(getCurrentUserId())) {
			stickerSetIds.add(String.valueOf(transaction.getStickerSetId()));
		}
		if (stickerSetIds.size() == 0) {
			return stickerSets;
		}

		for (StickerProduct stickerProduct : DataManager.getInstance(mContext).getStickerProductsBySetIds(stickerSetIds)) {
			PurchasedStickerSet stickerSet = new PurchasedStickerSet();
			stickerSet.setStickerProduct(stickerProduct);
			stickerSet.setStickerSetConfig(loadStickerSetConfig(stickerProduct.getSetId()));
			stickerSets.add(stickerSet);
		}
		return stickerSets;
	}

	public PurchasedStickerSet preparePurcahsedStickerSet(int stickerSetId) {
		List<String> stickerSetIds = new ArrayList<String>();
		stickerSetIds.add(String.valueOf(stickerSetId));
		List<StickerProduct> stickerProducts = DataManager.getInstance(mContext).getStickerProductsBySetIds(stickerSetIds);

		StickerProduct stickerProduct;
		if (stickerProducts.size() > 0) {
			stickerProduct = stickerProducts.get(0);
		} else {
			stickerProduct = new StickerProduct();
			stickerProduct.setSetId(stickerSetId);
		}

		PurchasedStickerSet stickerSet = new PurchasedStickerSet();
		stickerSet.setStickerProduct(stickerProduct);
		stickerSet.setStickerSetConfig(loadStickerSetConfig(stickerSetId));
		return stickerSet;
	}

	private StickerSetConfig loadStickerSetConfig(int stickerSetId) {
		StickerSetConfig config = null;
		File configFile = getStickerSetConfigFile(stickerSetId);
		if (configFile.exists()) {
			JSONObject configObject = JSONParser.parseJSONString(readTextFile(configFile));
			if (null != configObject) {
				config = new StickerSetConfig(configObject);
			}
		}

		if (null == config) {
			config = new StickerSetConfig();
			config.setSetId(stickerSetId);
		}
		return config;
	}

	public String getStickerImageCachePath(Sticker sticker) {
		return BZUtils.stringByAppendingPathComponent(getStickerSetFolderPath(sticker.getStickerSetId()), sticker.getImageFile());
	}

	public String getStickerImageRequestPath(Sticker sticker) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_STICKER_ID, String.valueOf(sticker.getStickerId()));
		params.put(PARAM_SET_ID, String.valueOf(sticker.getStickerSetId()));
		return getApiUrlString(ApiConstant.PATH_GET_STICKER_IMAGE, params);
	}

	public String getStickerMainImageCachePath(StickerProduct stickerProduct) {
		return makeFilePath(STICKER_IMAGE_FOLDER, String.format(Locale.US, "%d_main.png", stickerProduct.getSetId()));
	}

	public String getStickerTabImageCachePath(StickerProduct stickerProduct) {
		return makeFilePath(STICKER_IMAGE_FOLDER, String.format(Locale.US, "%d_tab.png", stickerProduct.getSetId()));
	}

	private String getStickerSetFolderPath(int stickerSetId) {
		return makeFilePath(STICKER_SET_FOLDER, String.valueOf(stickerSetId));
	}

	private String getStickerSetZipPath(int stickerSetId) {
		return makeFilePath(STICKER_SET_FOLDER, String.format(Locale.US, "%d.zip", stickerSetId));
	}

	private File getStickerSetConfigFile(int stickerSetId) {
		return new File(getStickerSetFolderPath(stickerSetId), STICKER_SET_CONFIG_FILE_NAME);
	}

	// Stickers end ===============================================================================================

	// --------------------------------------------------------------
	// Chat rooms and chat room requests ----------------------------

	/**
	 * Creates a chat room with the given friends; the icon may be null. The server takes the name
	 * only, so subject and description are not sent. CHATROOM_DID_CREATE carries the room.
	 */
	public void createUserChatroom(String name, String subject, String description, File icon, List<UserFriend> members) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_CHATROOM_NAME, name);
		List<String> memberIds = new ArrayList<String>();
		for (UserFriend member : members) {
			memberIds.add(String.valueOf(member.getFriendId()));
		}
		params.put(ApiConstant.KEY_CHATROOM_MEMBER, joinStrings(memberIds, ","));

		startMultiPartRequest(ApiConstant.PATH_CREATE_CHATROOM, params, icon, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserChatroomUpdateResult result = parseUserChatroomUpdateResult(response);
				boolean success = (null == result.getError()) && result.getChatroom().getRoomId() > 0;
				if (success) {
					DataManager.getInstance(mContext).updateUserChatroom(result.getChatroom());
					DataManager.getInstance(mContext).updateUserChatroomMembers(result.getMembers());
				}

				Bundle bundle = new Bundle();
				if (success) {
					bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getChatroom());
				}
				broadcastMessage(BroadcastMessage.CHATROOM_DID_CREATE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * Renames the room (and sets its icon when one is given); the room is stored before
	 * CHATROOM_DID_UPDATE.
	 */
	public void updateUserChatroom(final UserChatroom chatroom, final String name, File icon) {
		HashMap<String, String> params = makeUserParams();
		params.put(PARAM_ROOM_ID, String.valueOf(chatroom.getRoomId()));
		params.put(ApiConstant.KEY_CHATROOM_NAME, name);

		startMultiPartRequest(ApiConstant.PATH_UPDATE_CHATROOM, params, icon, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserChatroomUpdateResult result = parseUserChatroomUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					UserChatroom updatedChatroom = result.getChatroom();
					if (updatedChatroom.getRoomId() <= 0) {
						updatedChatroom = chatroom;
						updatedChatroom.setName(name);
					}
					DataManager.getInstance(mContext).updateUserChatroom(updatedChatroom);
					DataManager.getInstance(mContext).updateUserChatroomMembers(result.getMembers());
				}

				broadcastMessage(BroadcastMessage.CHATROOM_DID_UPDATE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * CHATROOM_INVITE_DID_COMPLETE tells the result.
	 */
	public void inviteFriends(List<UserFriend> friends, UserChatroom chatroom) {
		HashMap<String, String> params = makeUserParams();
		params.put(PARAM_ROOM_ID, String.valueOf(chatroom.getRoomId()));
		List<String> memberIds = new ArrayList<String>();
		for (UserFriend friend : friends) {
			memberIds.add(String.valueOf(friend.getFriendId()));
		}
		params.put(ApiConstant.KEY_CHATROOM_MEMBER, joinStrings(memberIds, ","));

		startPostRequest(ApiConstant.PATH_CHATROOM_INVITE, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserChatroomUpdateResult result = parseUserChatroomUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateUserChatroomMembers(result.getMembers());
				}

				broadcastMessage(BroadcastMessage.CHATROOM_INVITE_DID_COMPLETE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * The answer's room (inactive for the caller now) and members (the caller no longer joined) are
	 * kept, so the chat list leaves the room out. CHATROOM_DID_LEAVE tells the result.
	 */
	public void leaveChatroom(final UserChatroom chatroom) {
		HashMap<String, String> params = makeUserParams();
		params.put(PARAM_ROOM_ID, String.valueOf(chatroom.getRoomId()));

		startPostRequest(ApiConstant.PATH_LEAVE_CHATROOM, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserChatroomUpdateResult result = parseUserChatroomUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					UserChatroom leftChatroom = result.getChatroom();
					if (leftChatroom.getRoomId() <= 0) {
						leftChatroom = chatroom;
						leftChatroom.setActive(false);
					}
					DataManager.getInstance(mContext).updateUserChatroom(leftChatroom);
					DataManager.getInstance(mContext).updateUserChatroomMembers(result.getMembers());
				}

				broadcastMessage(BroadcastMessage.CHATROOM_DID_LEAVE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	/**
	 * JSONParser's reader of this answer leaves out the error and awards; they are read here too.
	 */
	private UserChatroomUpdateResult parseUserChatroomUpdateResult(String response) {
		JSONObject jsonObject = JSONParser.parseJSONString(response);
		UserChatroomUpdateResult result = JSONParser.parseUserChatroomUpdateResult(jsonObject);
		JSONParser.parseCommonDataForApiResult(jsonObject, result);
		return result;
	}

	public UserChatroom getChatroomById(int roomId) {
		return DataManager.getInstance(mContext).getUserChatroomById(roomId);
	}

	public List<UserChatroomMember> loadGroupMemberForRoom(int roomId) {
		return DataManager.getInstance(mContext).getUserChatroomMembers(roomId);
	}

	public String getChatroomProfileImgRequestPath(int roomId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ROOM_ID, String.valueOf(roomId));
		return getApiUrlString(ApiConstant.PATH_GET_CHATROOM_PROFILE, params);
	}

	/**
	 * A page of the current user's chat room invitations (with the pending ones when
	 * withPendingRequest); CHATROOM_REQUEST_DID_UPDATE carries the ChatroomRequestUpdateResult.
	 */
	public void getChatroomRequestFromServer(boolean withPendingRequest, int firstId, String firstUpdateTime,
			int lastId, String lastUpdateTime, int limit) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_WITH_PENDING_REQUEST, withPendingRequest ? "1" : "0");
		params.put(ApiConstant.KEY_FIRST_ID, String.valueOf(firstId));
		params.put(ApiConstant.KEY_FIRST_UPDATE_TIME, firstUpdateTime);
		params.put(ApiConstant.KEY_LAST_ID, String.valueOf(lastId));
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, lastUpdateTime);
		params.put(ApiConstant.KEY_LIMIT, String.valueOf(limit));

		startPostRequest(ApiConstant.PATH_GET_CHATROOM_REQUEST, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				ChatroomRequestUpdateResult result = JSONParser.parseChatroomRequestUpdateResult(response);
				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateUserChatroomRequests(result.getPendingRequests());
					DataManager.getInstance(mContext).updateUserChatroomRequests(result.getHistoryRequests());
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
				broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_DID_UPDATE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * Accepts (3) or declines (4) an invitation; an accepted one brings the room and its members.
	 * CHATROOM_REQUEST_STATUS_DID_UPDATE carries roomId.
	 */
	public void updateChatroomRequest(int senderId, int recipientId, final int roomId, int status) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_SENDER_ID, String.valueOf(senderId));
		params.put(ApiConstant.KEY_RECIPIENT_ID, String.valueOf(recipientId));
		params.put(PARAM_ROOM_ID, String.valueOf(roomId));
		params.put(ApiConstant.KEY_STATUS, String.valueOf(status));

		startPostRequest(ApiConstant.PATH_UPDATE_CHATROOM_REQUEST, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				UserChatroomRequestResult result = new UserChatroomRequestResult(JSONParser.parseJSONString(response));
				boolean success = (null == result.getError());
				if (success) {
					DataManager dataManager = DataManager.getInstance(mContext);
					dataManager.updateUserChatroomRequest(result.getRequest());
					dataManager.updateUserChatroom(result.getChatroom());
					dataManager.updateUserChatroomMembers(result.getMembers());
				}

				Bundle bundle = new Bundle();
				bundle.putInt(BroadcastMessage.KEY_DATA_OBJECT, roomId);
				broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_STATUS_DID_UPDATE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	public List<UserChatroomRequest> getPendingUserChatroomRequests() {
		return DataManager.getInstance(mContext).getPendingChatroomRequestByUserId(getCurrentUserId());
	}

	public List<UserChatroomRequest> getUserChatroomRequestHistoires(int firstRequestId, String firstRequestTime,
			int lastRequestId, String lastRequestTime, int limit) {
		return DataManager.getInstance(mContext).getChatroomRequestHistory(getCurrentUserId(),
				firstRequestId, firstRequestTime, lastRequestId, lastRequestTime, limit);
	}

	public void setChatroomRequestsAllRead() {
		boolean success = DataManager.getInstance(mContext).setChatroomRequestsAllRead();
		broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_ALL_READ, success, null, null);
	}

	/**
	 * LESSON_CHATROOM_INFO_DID_RECEIVE carries the lesson's LessonChatroom.
	 */
	public void joinLessonChatroom(int lessonId) {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LESSON_ID, String.valueOf(lessonId));

		startPostRequest(ApiConstant.PATH_JOIN_LESSON_CHATROOM, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				LessonChatroomJoinResult result = new LessonChatroomJoinResult(JSONParser.parseJSONString(response));
				boolean success = (null == result.getError()) && (null != result.getChatroom());

				Bundle bundle = new Bundle();
				if (success) {
					bundle.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getChatroom());
				}
				broadcastMessage(BroadcastMessage.LESSON_CHATROOM_INFO_DID_RECEIVE, success, result.getError(), bundle);
				processAwards(result);
			}
		});
	}

	/**
	 * The chats with friends, then those of the chat rooms.
	 */
	public List<ChatCellData> loadAllChatCellData() {
		int userId = getCurrentUserId();
		List<ChatCellData> cellDatas = new ArrayList<ChatCellData>();
		cellDatas.addAll(DataManager.getInstance(mContext).getFriendChatCellData(userId));
		cellDatas.addAll(DataManager.getInstance(mContext).getGroupChatCellData(userId));
		return cellDatas;
	}

	// Chat rooms and chat room requests end ===============================================================================================

	// --------------------------------------------------------------
	// Chat login ---------------------------------------------------

	/**
	 * Logs the current user into chat once the chat session is ready (ChatManager calls this again
	 * when it is): the chat login is made from the user id, its password is the login reversed. A
	 * user without a chat id signs up first.
	 */
	public void loginQbChat() {
		User currentUser = getCurrentUser();
		ChatManager chatManager = ChatManager.getInstance(mContext);
		if (null == currentUser || !chatManager.isQbSessionReady()) {
			Log.d(DEBUG_TAG, "loginQbChat: no user or no chat session");
			return;
		}

		String loginFormat = (getAppServer() == AppSetting.Server.DEVELOPMENT)
				? ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_DEV
				: ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_PRO;
		String login = String.format(Locale.US, loginFormat, currentUser.getUserId());
		String password = new StringBuilder(login).reverse().toString();

		if (currentUser.hasQBChatId()) {
			chatManager.loginQuickbloxUser(login, password);
		} else {
			chatManager.signUpQuickbloxUser(login, password, currentUser.getUsername());
		}
	}

	public void logoutQbChat() {
		ChatManager.getInstance(mContext).logoutQuickbloxUser();
	}

	/**
	 * The chat id the chat service gave the current user at sign-up: kept at once and sent to the
	 * server.
	 */
	public void updateUserQBChatId(int qbChatId) {
		User currentUser = getCurrentUser();
		if (null == currentUser) {
			return;
		}
		currentUser.setQbChatId(qbChatId);
		saveCurrentUser();

		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_QB_CHAT_ID, String.valueOf(qbChatId));

		startPostRequest(ApiConstant.PATH_UPDATE_USER_CHAT_ID, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				CommonRequestResult result = new CommonRequestResult();
				JSONParser.parseCommonDataForApiResult(JSONParser.parseJSONString(response), result);
				if (null != result.getError()) {
					Log.e(DEBUG_TAG, "### updateUserQBChatId: " + result.getError().getMessage());
				}
				processAwards(result);
			}
		});
	}

	// Chat login end ===============================================================================================

	// --------------------------------------------------------------
	// Advertisements -----------------------------------------------

	/**
	 * ADVERTISEMENT_DID_UPDATE tells the result.
	 */
	public void getUpdatedAdvertisementsFromServer() {
		HashMap<String, String> params = makeUserParams();
		params.put(ApiConstant.KEY_LAST_UPDATE_TIME, getLastUpdateTime(ApiConstant.PATH_GET_ADVERTISEMENT_DATA, false));

		startPostRequest(ApiConstant.PATH_GET_ADVERTISEMENT_DATA, params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				AdvertisementUpdateResult result;
				JSONObject jsonObject = JSONParser.parseJSONString(response);
				// The reader needs the advertisements array; without it only the error is read.
				if (null != JSONParser.optJSONArray(jsonObject, AdvertisementUpdateResult.KEY_ADVERTISEMENTS)) {
					result = JSONParser.parseAdvertisementUpdateResult(jsonObject);
				} else {
					result = new AdvertisementUpdateResult();
					JSONParser.parseCommonDataForApiResult(jsonObject, result);
					if (null == result.getError()) {
						result.setError(makeApiError(NETWORK_ERROR_CODE, PARSE_ERROR_MESSAGE));
					}
				}

				boolean success = (null == result.getError());
				if (success) {
					DataManager.getInstance(mContext).updateAdvertisements(result.getAdvertisements());
					saveLastUpdateTime(ApiConstant.PATH_GET_ADVERTISEMENT_DATA, false, result.getTimestamp());
				}

				broadcastMessage(BroadcastMessage.ADVERTISEMENT_DID_UPDATE, success, result.getError(), null);
				processAwards(result);
			}
		});
	}

	public List<Advertisement> loadAllAdvertisements() {
		return DataManager.getInstance(mContext).getAllAvailableAdvertisement();
	}

	public String getAdvertisementImageRequestPath(int advertisementId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ADVERTISEMENT_ID, String.valueOf(advertisementId));
		return getApiUrlString(ApiConstant.PATH_GET_ADVERTISEMENT_IMAGE, params);
	}

	public String getAdvertisementImageCachePath(int advertisementId) {
		return makeFilePath(ADVERTISEMENT_IMAGE_FOLDER, String.format(Locale.US, "%d.png", advertisementId));
	}

	// Advertisements end ===============================================================================================

	// --------------------------------------------------------------
	// File downloads: NetworkManager callback ----------------------

	/**
	 * A download's complete notification is broadcast with "success" true and the task's progress
	 * object under "ProgressObject"; a sticker set is unzipped first.
	 */
	@Override
	public void onDownloadTaskCompleted(NetworkManager manager, FileDownloadTask downloadTask) {
		Log.d(DEBUG_TAG, "onDownloadTaskCompleted: " + downloadTask.getSourcePath());
		String notification = downloadTask.getCompleteNotification();
		if (BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD.equals(notification)) {
			onLessonVideoDownloaded(downloadTask, true);
		} else if (BroadcastMessage.SHOP_STICKER_DID_UNZIP.equals(notification)) {
			unzipStickerSet((Integer) downloadTask.getProgressObject());
		} else if (!BZUtils.isNullOrEmptyString(notification)) {
			broadcastDownloadResult(notification, true, downloadTask);
		}
	}

	/**
	 * A download with a fail notification leaves no partial file (screens take an existing file as
	 * complete); the notification is broadcast with "success" false and "ProgressObject". Without
	 * one (user images) the cached file stays as it was.
	 */
	@Override
	public void onDownloadTaskFailed(NetworkManager manager, FileDownloadTask downloadTask) {
		Log.e(DEBUG_TAG, "### onDownloadTaskFailed: " + downloadTask.getSourcePath());
		String notification = downloadTask.getFailNotification();
		if (BZUtils.isNullOrEmptyString(notification)) {
			return;
		}

		new File(downloadTask.getTargetPath()).delete();
		if (BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD.equals(notification)) {
			onLessonVideoDownloaded(downloadTask, false);
		} else if (BroadcastMessage.SHOP_STICKER_DID_UNZIP.equals(notification)) {
			onStickerSetUnzipped((Integer) downloadTask.getProgressObject(), false);
		} else {
			broadcastDownloadResult(notification, false, downloadTask);
		}
	}

	private void broadcastDownloadResult(String action, boolean success, FileDownloadTask downloadTask) {
		Bundle bundle = new Bundle();
		if (null != downloadTask.getProgressObject()) {
			bundle.putSerializable(FileDownloadTask.KEY_PROGRESS_OBJECT, downloadTask.getProgressObject());
		}
		broadcastMessage(action, success, null, bundle);
	}

	@Override
	public void onDownloadTaskExisted(NetworkManager manager, FileDownloadTask downloadTask) {
		Log.d(DEBUG_TAG, "onDownloadTaskExisted: " + downloadTask.getSourcePath());
	}

	// File downloads end ===============================================================================================

	// --------------------------------------------------------------
	// Formatting ---------------------------------------------------

	/**
	 * Texts from the server come as JSON with one value per language, e.g.
	 * {"en":"Algebra","cn":"...","zh":"..."}: the app language's value is picked, else English,
	 * else the first one. Any other text comes back as it is, null included.
	 */
	public String getLocalizedString(String multiLanguageString) {
		if (null == multiLanguageString || !multiLanguageString.trim().startsWith("{")) {
			return multiLanguageString;
		}

		JSONObject jsonObject = JSONParser.parseJSONString(multiLanguageString);
		if (null == jsonObject) {
			return multiLanguageString;
		}

		String localizedString = jsonObject.optString(getAppLanguageName(), null);
		if (BZUtils.isNullOrEmptyString(localizedString)) {
			localizedString = jsonObject.optString(AppSetting.getAppLanguageName(AppSetting.Language.ENGLISH), null);
		}
		if (BZUtils.isNullOrEmptyString(localizedString)) {
			Iterator<String> keys = jsonObject.keys();
			localizedString = keys.hasNext() ? jsonObject.optString(keys.next(), "") : "";
		}
		return localizedString;
	}

	/**
	 * The short name of the app language ("cn", "zh" or "en"): the setting, else the device's.
	 */
	private String getAppLanguageName() {
		String language = PreferenceUtils.getInstance(mContext).getStringValue(AppSetting.PREFS_LANGUAGE);
		if (BZUtils.isNullOrEmptyString(language)) {
			language = LanguageManager.getInstance(mContext).getLocalizedLanguage();
		}
		return language;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" in GMT+8, as chat messages keep their times. Values below 1e10 are
	 * taken as seconds, others as milliseconds.
	 */
	public String convertUnixTimestampToString(long unixTimestamp) {
		if (unixTimestamp < 10000000000L) {
			unixTimestamp = unixTimestamp * 1000;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppSetting.DATETIME_FORMAT, Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return simpleDateFormat.format(new Date(unixTimestamp));
	}

	/**
	 * VIDEO_HOUR_FORMAT from one hour on, else VIDEO_MINUTE_FORMAT.
	 */
	public String getVideoTimeFormat(float seconds) {
		return (seconds >= 3600) ? AppSetting.VIDEO_HOUR_FORMAT : AppSetting.VIDEO_MINUTE_FORMAT;
	}

	/**
	 * e.g. 3909 s gives "01:05:09" with the hour format, 309 s "05:09" with the minute format; no
	 * time (0 or less) gives VIDEO_UNKNOWN_TIME.
	 */
	public String formatVideoTime(float seconds, String format) {
		if (seconds <= 0) {
			return AppSetting.VIDEO_UNKNOWN_TIME;
		}

		int totalSeconds = (int) seconds;
		if (AppSetting.VIDEO_HOUR_FORMAT.equals(format)) {
			return String.format(Locale.US, format, totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
		}
		return String.format(Locale.US, format, totalSeconds / 60, totalSeconds % 60);
	}

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The file path of a picked image: MediaStore's data column for content://, the path itself
	 * for file://. A provider without that column (a document or cloud picker) has its picture
	 * copied to a file in the app's cache dir.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}

		String realPath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);
		if (null != cursor) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				realPath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		if (null == realPath) {
			File copy = new File(mContext.getCacheDir(), "picked_image");
			copy.delete();
			copyFile(contentUri, copy);
			realPath = copy.getPath();
		}
		return realPath;
	}

	// Formatting end ===============================================================================================

	// --------------------------------------------------------------
	// Paths --------------------------------------------------------

	/**
	 * Images of users are asked by the id of the user shown; the caller's id is not needed.
	 */
	public String getUserProfileImageRequestPath(int userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_USER_ID, String.valueOf(userId));
		return getApiUrlString(ApiConstant.PATH_GET_USER_PROFILE, params);
	}

	public String getUserProfileImageCachePath(int userId) {
		return makeFilePath(USER_IMAGE_FOLDER, String.format(Locale.US, "%d_profile.png", userId));
	}

	public String getUserCoverImageRequestPath(int userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_USER_ID, String.valueOf(userId));
		return getApiUrlString(ApiConstant.PATH_GET_USER_COVER, params);
	}

	public String getUserCoverImageCachePath(int userId) {
		return makeFilePath(USER_IMAGE_FOLDER, String.format(Locale.US, "%d_cover.png", userId));
	}

	/**
	 * A file of the app update in the app's data folder.
	 */
	private String getAppFilePath(String fileName) {
		return makeFilePath(APP_FILE_FOLDER, fileName);
	}

	private String makeFilePath(String folder, String fileName) {
		String relativePath = BZUtils.stringByAppendingPathComponent(folder, fileName);
		return BZFile.makeFilePathInAppDataFolder(mContext, relativePath);
	}

	// Paths end ===============================================================================================

	// --------------------------------------------------------------
	// Network ------------------------------------------------------

	/**
	 * The setting "SERVER_HOST" when it is set, else the host of getAppServer().
	 */
	public String getServerHost() {
		String serverHost = PreferenceUtils.getInstance(mContext).getStringValue(PREFS_SERVER_HOST);
		if (BZUtils.isNullOrEmptyString(serverHost)) {
			serverHost = (getAppServer() == AppSetting.Server.DEVELOPMENT)
					? ApiConstant.DEV_SERVER_HOST
					: ApiConstant.PRO_SERVER_HOST;
		}
		return serverHost;
	}

	/**
	 * PRODUCTION unless the setting "APP_SERVER" holds DEVELOPMENT's value.
	 */
	public AppSetting.Server getAppServer() {
		int value = PreferenceUtils.getInstance(mContext).getIntValue(PREFS_APP_SERVER, AppSetting.Server.PRODUCTION.getIntValue());
		return AppSetting.Server.parseFromIntValue(value);
	}

	/**
	 * Host + API_ROOT + path, and "?" with the encoded params when there are any. So
	 * getApiUrlString("", null) starts every URL made here.
	 */
	public String getApiUrlString(String path, HashMap<String, String> params) {
		String urlString = getServerHost() + ApiConstant.API_ROOT + path;
		if (null != params) {
			urlString += "?" + NetworkManager.getInstance(mContext).encodeParams(params);
		}
		return urlString;
	}

	/**
	 * Sent with every request: who the device and app are.
	 */
	public Map<String, String> getBasicRequestHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(ApiConstant.KEY_DEVICE_PLATFORM, ApiConstant.VALUE_PLATFORM_ANDROID);
		headers.put(ApiConstant.KEY_APP_VERSION, BZDevice.getAppVersionString(mContext, "%s"));
		headers.put(ApiConstant.KEY_OS_VERSION, Build.VERSION.RELEASE);
		headers.put(ApiConstant.KEY_DEVICE_MODEL, Build.MODEL);
		headers.put(ApiConstant.KEY_DEVICE_ID, getDeviceId());
		headers.put(ApiConstant.KEY_APP_LANGUAGE, getAppLanguageName());
		return headers;
	}

	private String getDeviceId() {
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (null != deviceId) ? deviceId : "";
	}

	private void putDeviceParams(HashMap<String, String> params) {
		params.put(ApiConstant.KEY_DEVICE_ID, getDeviceId());
		params.put(ApiConstant.KEY_OS_VERSION, Build.VERSION.RELEASE);
		params.put(ApiConstant.KEY_DEVICE_PLATFORM, ApiConstant.VALUE_PLATFORM_ANDROID);
		params.put(ApiConstant.KEY_APP_VERSION, BZDevice.getAppVersionString(mContext, "%s"));
		params.put(ApiConstant.KEY_DEVICE_MODEL, Build.MODEL);
	}

	/**
	 * The current user's id and access token, which every call made while signed in carries.
	 */
	private HashMap<String, String> makeUserParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		User currentUser = getCurrentUser();
		if (null != currentUser) {
			params.put(ApiConstant.KEY_USER_ID, String.valueOf(currentUser.getUserId()));
			params.put(ApiConstant.KEY_ACCESS_TOKEN, currentUser.getAccessToken());
		}
		return params;
	}

	/**
	 * A form POST to path. The handler gets the answer on the main thread; an answer that never
	 * came or is no JSON object reaches it as an error answer, so the parsers report it.
	 */
	private void startPostRequest(String path, HashMap<String, String> params, final ResponseHandler handler) {
		final Map<String, String> formParams = makeFormParams(params);
		StringRequest request = new StringRequest(Request.Method.POST, getApiUrlString(path, null),
				makeResponseListener(handler), makeErrorListener(handler)) {
			@Override
			protected Map<String, String> getParams() {
				return formParams;
			}
		};
		NetworkManager.getInstance(mContext).startRequest(request);
	}

	/**
	 * A multipart POST: every field as a text part, the image (when given) as the part "photo".
	 */
	private void startMultiPartRequest(String path, HashMap<String, String> params, File imageFile, final ResponseHandler handler) {
		SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, getApiUrlString(path, null),
				makeResponseListener(handler), makeErrorListener(handler));
		for (Map.Entry<String, String> param : makeFormParams(params).entrySet()) {
			request.addStringParam(param.getKey(), param.getValue());
		}
		if (null != imageFile) {
			request.addFile(ApiConstant.VALUE_PHOTO, imageFile.getAbsolutePath());
		}
		NetworkManager.getInstance(mContext).startRequest(request);
	}

	/**
	 * Missing values are sent empty.
	 */
	private Map<String, String> makeFormParams(HashMap<String, String> params) {
		Map<String, String> formParams = new HashMap<String, String>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			formParams.put(param.getKey(), (null != param.getValue()) ? param.getValue() : "");
		}
		return formParams;
	}

	private Response.Listener<String> makeResponseListener(final ResponseHandler handler) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (null == JSONParser.parseJSONString(response)) {
					response = makeErrorResponse(PARSE_ERROR_MESSAGE);
				}
				handler.onResponse(response);
			}
		};
	}

	private Response.ErrorListener makeErrorListener(final ResponseHandler handler) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(DEBUG_TAG, "### onErrorResponse: " + error);
				handler.onResponse(makeErrorResponse(error.getMessage()));
			}
		};
	}

	/**
	 * An answer of the server's error shape: {"error":{"code":-1,"message":...}}.
	 */
	private String makeErrorResponse(String message) {
		JSONObject errorResponse = new JSONObject();
		try {
			JSONObject errorObject = new JSONObject();
			errorObject.put("code", NETWORK_ERROR_CODE);
			errorObject.put("message", (null != message) ? message : PARSE_ERROR_MESSAGE);
			errorResponse.put(ApiResult.KEY_ERROR, errorObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorResponse.toString();
	}

	private ApiError makeApiError(int code, String message) {
		ApiError apiError = new ApiError();
		apiError.setCode(code);
		apiError.setMessage(message);
		return apiError;
	}

	/**
	 * The time stamp of the previous answer of a sync-style call, "" the first time. perUser keeps
	 * one per user for the calls about the user's own data.
	 */
	private String getLastUpdateTime(String path, boolean perUser) {
		String timeStamp = PreferenceUtils.getInstance(mContext).getStringValue(makeLastUpdateTimeKey(path, perUser));
		return (null != timeStamp) ? timeStamp : "";
	}

	private void saveLastUpdateTime(String path, boolean perUser, String timeStamp) {
		if (!BZUtils.isNullOrEmptyString(timeStamp)) {
			PreferenceUtils.getInstance(mContext).saveValueForKey(makeLastUpdateTimeKey(path, perUser), timeStamp);
		}
	}

	private String makeLastUpdateTimeKey(String path, boolean perUser) {
		return String.format(Locale.US, PREFS_LAST_UPDATE_TIME_FORMAT, path, perUser ? getCurrentUserId() : 0);
	}

	/**
	 * Badges newly earned come with any answer: they are kept, then BADGE_DID_AWARD carries them.
	 */
	private void processAwards(ApiResult result) {
		List<UserBadge> awards = result.getAwards();
		if (null != awards && awards.size() > 0) {
			DataManager.getInstance(mContext).updateUserBadges(awards);

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, new ArrayList<UserBadge>(awards));
			broadcastMessage(BroadcastMessage.BADGE_DID_AWARD, true, null, bundle);
		}
	}

	private void broadcastMessage(String action, boolean success, ApiError error, Bundle data) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(BroadcastMessage.KEY_SUCCESS, success);
		if (null != error) {
			intent.putExtra(BroadcastMessage.KEY_ERROR, error);
		}
		if (null != data) {
			intent.putExtras(data);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	// Network end ===============================================================================================

	// --------------------------------------------------------------
	// Files and strings --------------------------------------------

	private void copyFile(Uri source, File targetFile) {
		targetFile.getParentFile().mkdirs();
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = mContext.getContentResolver().openInputStream(source);
			outputStream = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int readBytes;
			while ((readBytes = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
	}

	private String readTextFile(File file) {
		String text = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readBytes;
			while ((readBytes = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readBytes);
			}
			text = outputStream.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}
		return text;
	}

	private void closeQuietly(java.io.Closeable closeable) {
		if (null != closeable) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String joinStrings(List<String> strings, String separator) {
		StringBuilder builder = new StringBuilder();
		for (String string : strings) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(string);
		}
		return builder.toString();
	}

	// Files and strings end ===============================================================================================
}
