/*
 * Keeps one process-wide object that holds the app's Facebook session state and its Weibo token
 * state. facebookAuthorize opens or reuses the SDK's active session, stores it, fetches the user's
 * id, name and email, and reports to a FacebookSessionListener kept in a field. The later graph
 * calls (publish, like, comment) check the stored session and its publish permissions, send an
 * async request, and hand the Response to a FacebookRequestListener passed with each call. The
 * hosting activity must forward its results through facebookOnActivityResult or
 * weiboOnActivityResult so the SDK flows can finish. Weibo uid, name, token and expiry are read
 * from PreferenceUtils when the instance is built and written back through it.
 */
package com.talmedor.edutube.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.model.GraphUser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SocialManager {

	// Singleton
	private static final String DEBUG_TAG = "SocialManager";
	/**
	 * The single shared instance; null until getInstance first runs, and null again after
	 * releaseInstance.
	 */
	private static SocialManager sSocialManager;
	/**
	 * The application context from getInstance, unless setContext replaced it; used for
	 * preferences and for package lookups.
	 */
	private Context mContext;

	// Facebook
	public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("email");
	/**
	 * A session must hold both of these before publish, like or comment requests are sent. They
	 * are also the default set that facebookRequestNewPublishPermissions asks for.
	 */
	public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_stream", "publish_actions");
	/**
	 * Set by the authorize callback or taken from an already open active session; null before
	 * login and after facebookLogout, which makes the request methods report SESSION_NOT_ACTIVE.
	 */
	private Session mFacebookSession;
	/**
	 * These hold empty strings, not null, while no user info is loaded.
	 */
	private String mFacebookUserId;
	private String mFacebookUsername;
	private String mFacebookUserEmail;

	// Weibo
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Preference keys under which saveWeiboInfo writes the token fields and loadWeiboInfo reads
	 * them back.
	 */
	private static final String WEIBO_INFO_USER_ID = "WeiboUserId";
	private static final String WEIBO_INFO_USER_NAME = "WeiboUserName";
	private static final String WEIBO_INFO_ACCESS_TOKEN = "WeiboAccessToken";
	private static final String WEIBO_INFO_TOKEN_EXPIRES_IN = "WeiboExpiresIn";
	private String mWeiboUsername;
	private Oauth2AccessToken mWeiboAccessToken;
	/**
	 * Cleared after weiboOnActivityResult passes it one result, so any later result is ignored.
	 */
	private SsoHandler mWeiboSsoHandler;

	// Listeners
	private FacebookSessionListener mFacebookSessionListener;

	private SocialManager(Context context) {
		Log.d(DEBUG_TAG, "Init");

		mContext = context;

		mFacebookUserId = "";
		mFacebookUsername = "";
		mFacebookUserEmail = "";

		// The token object must exist before loadWeiboInfo fills in its fields.
		mWeiboAccessToken = new Oauth2AccessToken();

		loadWeiboInfo();
	}

	/**
	 * Only the static reference is cleared; holders of the old instance keep using it, and the
	 * next getInstance builds a new one that reloads Weibo info from preferences.
	 */
	public void releaseInstance() {
		sSocialManager = null;
		Log.d(DEBUG_TAG, "Release");
	}

	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance whatever context is passed.
	 */
	public static SocialManager getInstance(Context context) {

		if (sSocialManager != null) {
			return sSocialManager;
		} else {
			// Storing the application context rather than the caller's Activity lets the instance
			// outlive that activity.
			sSocialManager = new SocialManager(context.getApplicationContext());
			return sSocialManager;
		}
	}

	/**
	 * The given context is stored as-is, with no conversion to the application context, and is
	 * used from then on for preferences and getFacebookKeyHash.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	// ========================
	// Facebook: User Info
	// ========================
	public String getFacebookUserId() {
		return mFacebookUserId;
	}

	public String getFacebookUsername() {
		return mFacebookUsername;
	}

	public String getFacebookUserEmail() {
		return mFacebookUserEmail;
	}

	// ========================
	// Facebook: Session
	// ========================
	public void facebookAuthorize(Activity activity, boolean isLogin, final FacebookSessionListener listener) {

		// The listener is stored first, so callbacks from this request or an earlier one report to
		// the newest listener.
		mFacebookSessionListener = listener;
		Session currentSession = Session.getActiveSession();

		// If no opened active session exists, create a new one
		if (currentSession == null || !currentSession.isOpened()) {
			Log.d(DEBUG_TAG, "facebookAuthorize: Create new OpenRequest");

			currentSession = new Session(activity);
			Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setPermissions(FACEBOOK_READ_PERMISSIONS);
			openRequest.setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {

					Log.d(DEBUG_TAG, "facebookAuthorize: " + session.isOpened() + " " + state);

					// The session is stored on every state change, failures included, so the
					// request methods see the session the SDK last reported.
					mFacebookSession = session;

					if (session != null && session.isOpened()) {
						// OPENED is the first login: the session is made active and the profile is
						// fetched before success is reported. OPENED_TOKEN_UPDATED follows an
						// extra permission grant, such as one from
						// facebookRequestNewPublishPermissions.
						if (state.equals(SessionState.OPENED)) {
							Session.setActiveSession(mFacebookSession);

							facebookGetMyAccountInfo(new FacebookRequestListener() {

								@Override
								public void onFacebookRequestError(Error error) {
									Log.e(DEBUG_TAG, "### onFacebookRequestError: " + error);
									mFacebookSessionListener.onFacebookAuthorizeFailed(error);

								}

								@Override
								public void onFacebookRequestCompleted(Response response) {
									// A response with no graph object yields null and leaves the
									// previous user fields unchanged, but success is still
									// reported below.
									GraphUser user = response.getGraphObjectAs(GraphUser.class);

									if (user != null) {
										mFacebookUserId = user.getId();
										mFacebookUsername = user.getName();
										mFacebookUserEmail = (String) user.getProperty("email");
										Log.d(DEBUG_TAG, String.format(
												"%s %s %s",
												mFacebookUserId,
												mFacebookUsername,
												mFacebookUserEmail));
									}

									if (mFacebookSessionListener != null) {
										// Success is reported even when the profile could not be
										// read, so listeners cannot count on the user fields being
										// filled.
										mFacebookSessionListener.onFacebookAuthorizeSucceeded(mFacebookSession.getAccessToken());
									}
								}
							});

						} else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
							if (mFacebookSessionListener != null) { 
								mFacebookSessionListener.onFacebookNewPermissionsGranted(mFacebookSession.getAccessToken());
							}
						}
					} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
						if (mFacebookSessionListener != null) {
							mFacebookSessionListener.onFacebookAuthorizeCancelled();
						}
					}
				}
			});

			// The session is made active before opening so that facebookOnActivityResult can find
			// it and forward the login activity's result.
			Session.setActiveSession(currentSession);
			currentSession.openForRead(openRequest);

		} else {
			Log.d(DEBUG_TAG, "facebookAuthorize: Active Session found");
			mFacebookSession = currentSession;

			if (mFacebookSessionListener != null) {
				listener.onFacebookAuthorizeSucceeded(mFacebookSession.getAccessToken());

			}
		}

	}

	/**
	 * Precondition: facebookAuthorize must already have stored a session, since mFacebookSession
	 * is used directly here.
	 */
	public void facebookRequestNewPublishPermissions(Activity activity, List<String> permissions) {
		// A null or empty list falls back to FACEBOOK_PUBLISH_PERMISSIONS.
		if (permissions == null || permissions.size() == 0) {
			permissions = FACEBOOK_PUBLISH_PERMISSIONS;
		}

		List<String> currentPermissions = mFacebookSession.getPermissions();
		// When every requested permission is already granted, success is reported at once
		// and no request is made.
		if (isSubsetOf(permissions, currentPermissions)) {
			if (mFacebookSessionListener != null) {
				mFacebookSessionListener.onFacebookNewPermissionsGranted(mFacebookSession.getAccessToken());
			}
		} else {
			// The outcome arrives through the status callback set in facebookAuthorize, as
			// OPENED_TOKEN_UPDATED, not here.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
			newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
			mFacebookSession.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Logout from Facebook session
	 */
	public void facebookLogout() {

		// The stored user fields are reset only when an active session existed to close.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			mFacebookSession = null;

			mFacebookUserId = "";
			mFacebookUsername = "";
			mFacebookUserEmail = "";
		}
	}

	/**
	 * Call this from the hosting activity's onActivityResult; without it, a login or permission
	 * flow the SDK started never reports back.
	 */
	public void facebookOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session currentSession = Session.getActiveSession();
		Log.d(DEBUG_TAG, "facebookOnActivityResult: " + currentSession);
		if (currentSession != null) {
			currentSession.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * The me request asks only for id, name and email. On completion the listener gets the raw
	 * Response, whether or not it carries an error.
	 */
	public void facebookGetMyAccountInfo(final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
			return;
		}

		Request request = Request.newMeRequest(mFacebookSession, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (listener != null) {
					listener.onFacebookRequestCompleted(response);
				}
			}
		});

		// The request's own parameter bundle is read, given a fields entry, and set back on the
		// request.
		Bundle params = request.getParameters();
		params.putString("fields", "id,name,email");
		request.setParameters(params);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	public void facebookPublishStatus(Bundle postParams, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
			return;
		}

		// Publishing needs every entry of FACEBOOK_PUBLISH_PERMISSIONS; a session lacking either
		// one gets NO_PERMISSIONS and no request is sent.
		List<String> currentPermissions = mFacebookSession.getPermissions();
		if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, currentPermissions)) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
			}
			return;
		}

		Request request = new Request(mFacebookSession, "me/feed", postParams, HttpMethod.POST,
				new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				if (listener != null) {
					listener.onFacebookRequestCompleted(response);
				}
			}
		});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	public void facebookLikeObject(String objectId, boolean isLike, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
			return;
		}

		List<String> currentPermissions = mFacebookSession.getPermissions();
		if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, currentPermissions)) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
			}
			return;
		}

		// For example, objectId "123" gives the path "123/likes"; POST adds the like and DELETE
		// removes it.
		String graphApiPath = objectId + "/likes";
		HttpMethod method = isLike ? HttpMethod.POST : HttpMethod.DELETE;

		Request request = new Request(mFacebookSession, graphApiPath, null, method, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				if (listener != null) {
					listener.onFacebookRequestCompleted(response);
				}
			}
		});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	public void facebookPostComment(String objectId, String text, final FacebookRequestListener listener) {
		if (mFacebookSession == null) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.SESSION_NOT_ACTIVE);
			}
			return;
		}

		List<String> currentPermissions = mFacebookSession.getPermissions();
		if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, currentPermissions)) {
			if (listener != null) {
				listener.onFacebookRequestError(FacebookRequestListener.Error.NO_PERMISSIONS);
			}
			return;
		}

		// For example, objectId "123" with text "hi" posts message=hi to "123/comments".
		String graphApiPath = objectId + "/comments";

		Bundle postParams = new Bundle();
		postParams.putString("message", text);

		Request request = new Request(mFacebookSession, graphApiPath, postParams, HttpMethod.POST,
				new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				if (listener != null) {
					listener.onFacebookRequestCompleted(response);
				}
			}
		});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	// Base64-encoded SHA hash of the app's signing certificate
	public String getFacebookKeyHash() {

		// The empty string is returned when the package lookup or the digest fails.
		String result = "";

		try {
			String packageName = mContext.getApplicationContext().getPackageName();

			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Each signature overwrites result, so an app with several signing certificates gets
			// the hash of the last one.
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1 in the standard Java providers.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	//
	// @return true if {@code subset} is a subset of {@code superset}, false otherwise.
	//
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// An empty subset returns true. For example, subset [a, b] against superset [a] stops at b
		// and returns false.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	// ========================
	// Weibo: User Info
	// ========================
	public String getWeiboUserId() {
		// Read from the token object, so it shows the value loaded from preferences or the one
		// blanked by removeWeiboInfo.
		return mWeiboAccessToken.getUid();
	}

	public String getWeiboUsername() {
		return mWeiboUsername;
	}

	public String getWeiboAccessToken() {
		return mWeiboAccessToken.getToken();
	}

	/**
	 * Writes the current token fields; removeWeiboInfo depends on this to overwrite the stored
	 * values with blank ones.
	 */
	private void saveWeiboInfo() {
		PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(mContext);
		preferenceUtils.saveValueForKey(WEIBO_INFO_USER_ID, mWeiboAccessToken.getUid());
		preferenceUtils.saveValueForKey(WEIBO_INFO_USER_NAME, mWeiboUsername);
		preferenceUtils.saveValueForKey(WEIBO_INFO_ACCESS_TOKEN, mWeiboAccessToken.getToken());
		preferenceUtils.saveValueForKey(WEIBO_INFO_TOKEN_EXPIRES_IN, mWeiboAccessToken.getExpiresTime());
	}

	/**
	 * A missing expiry reads as 0.
	 */
	private void loadWeiboInfo() {
		PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(mContext);
		mWeiboAccessToken.setUid(preferenceUtils.getStringValue(WEIBO_INFO_USER_ID));
		mWeiboUsername = preferenceUtils.getStringValue(WEIBO_INFO_USER_NAME);
		mWeiboAccessToken.setToken(preferenceUtils.getStringValue(WEIBO_INFO_ACCESS_TOKEN));
		mWeiboAccessToken.setExpiresTime(preferenceUtils.getLongValue(WEIBO_INFO_TOKEN_EXPIRES_IN, 0));
		mWeiboAccessToken.setUid(preferenceUtils.getStringValue(WEIBO_INFO_USER_ID));
	}

	/**
	 * The in-memory fields are blanked first and then saved, so the stored copy is cleared as
	 * well.
	 */
	private void removeWeiboInfo() {
		mWeiboAccessToken.setUid("");
		mWeiboUsername = null;
		mWeiboAccessToken.setToken("");
		mWeiboAccessToken.setExpiresTime(0);
		saveWeiboInfo();
	}

	// ========================
	// Weibo: Session
	// ========================
	public void weiboAuthorize(Activity activity, final WeiboSessionListener listener) {
	}

	public void weiboLogout(AsyncFacebookRunner.RequestListener listener) {
	}

	/**
	 * The result goes to the SSO handler once and the handler is then dropped; with no handler the
	 * result is ignored.
	 */
	public void weiboOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(DEBUG_TAG, "weiboOnActivityResult");
		
		if (mWeiboSsoHandler != null) {
			mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			mWeiboSsoHandler = null;
		}
	}

	public void weiboGetMyAccountInfo(AsyncFacebookRunner.RequestListener listener) {
	}

	//
	// Facebook Request Listener
	//
	public interface FacebookRequestListener {

		/**
		 * SESSION_NOT_ACTIVE is sent when no session is stored, and NO_PERMISSIONS when publish
		 * permissions are missing.
		 */
		public enum Error {
			UNKNOWN_ERROR,
			SESSION_NOT_ACTIVE,
			NO_PERMISSIONS
		}

		/**
		 * Called with the Response of every request that ran; errors returned by the server come
		 * here, not to onFacebookRequestError.
		 */
		public void onFacebookRequestCompleted(Response response);

		public void onFacebookRequestError(Error error);
	}

	//
	// Facebook Session Listener
	//
	public interface FacebookSessionListener {
		/**
		 * Receives the session access token after login and the profile fetch, or at once when an
		 * open session already existed.
		 */
		public void onFacebookAuthorizeSucceeded(String token);

		public void onFacebookNewPermissionsGranted(String token);
		
		public void onFacebookAuthorizeFailed(FacebookRequestListener.Error error);

		public void onFacebookAuthorizeCancelled();
	}

	//
	// Weibo Session Listener
	//
	public interface WeiboSessionListener {
		public void onWeiboAuthorizeSucceeded(String token);

		public void onWeiboAuthorizeFailed(WeiboException weiboException);

		public void onWeiboAuthorizeCancelled();
	}

}
