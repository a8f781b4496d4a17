package com.talmedor.edutube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.quickblox.chat.QBChatService;
import com.talmedor.android.library.BZNetwork;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.LanguageManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.main.SocialManager;
import com.talmedor.edutube.network.NetworkManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import chatserver.ChatServer;

/**
 * Runs each test against fresh replacements of the app's server and chat server on 127.0.0.1
 * (stubs/), with the app's settings pointed at them and the app's singletons made anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestCase {
	protected Context mContext;
	protected ApiServer mApiServer;
	protected ChatServer mChatServer;

	@Before
	public void startServers() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		resetSingletons();
		mApiServer = ApiServer.start(ApiServer.DEFAULT_SEED_PATH, mContext.getString(R.string.SECRET_KEY), 0);
		mChatServer = ChatServer.start(ApiServer.DEFAULT_SEED_PATH, 0);
		PreferenceUtils.getInstance(mContext).saveValueForKey("SERVER_HOST", "http://127.0.0.1:" + mApiServer.getPort() + "/");
		System.setProperty("quickblox.api.host", "http://127.0.0.1:" + mChatServer.getPort());
	}

	@After
	public void stopServers() throws Exception {
		QBChatService.getInstance().destroy();
		mApiServer.stop();
		mChatServer.stop();
	}

	/** The app's process-wide singletons outlive a Robolectric test: each test starts without them. */
	private static void resetSingletons() throws Exception {
		Class<?>[] owners = { AppManager.class, DataManager.class, NetworkManager.class, ChatManager.class,
				PreferenceUtils.class, LanguageManager.class, SocialManager.class, DialogUtils.class,
				LocalBroadcastManager.class };
		for (Class<?> owner : owners) {
			for (Field field : owner.getDeclaredFields()) {
				// The instance fields: of the owner's own type, or named s… as the app names its statics.
				if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
						&& (field.getType() == owner || field.getName().matches("s[A-Z].*"))) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// FileProvider keeps the files folder it first met, and each test has its own.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads and the servers answer. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a seed user in through AppManager as LoginActivity does, and waits for the user sync. */
	protected User signIn(String email, String password) throws Exception {
		final AppManager appManager = AppManager.getInstance(mContext);
		appManager.userLogin(email, BZNetwork.encodeStringWithKey2(password, mContext.getString(R.string.SECRET_KEY)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appManager.getCurrentUser() != null && !appManager.isSyncingUserData;
			}
		});
		return appManager.getCurrentUser();
	}

	/**
	 * Waits until the update that ContentActivity starts (app data, user, chat, lessons, tutors,
	 * badges) is over, so that the lists it reloads stay as they are while a test works on them.
	 */
	protected void waitForStartUpdate() throws Exception {
		final Field updating = AppManager.class.getDeclaredField("mIsUpdatingAppData");
		updating.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !updating.getBoolean(AppManager.getInstance(mContext));
			}
		});
	}

	/** Posts a form to the app server as another device would, and gives its JSON answer. */
	protected JSONObject postToServer(String path, Map<String, String> params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + mApiServer.getPort() + "/"
				+ ApiConstant.API_ROOT + path).openConnection();
		connection.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
