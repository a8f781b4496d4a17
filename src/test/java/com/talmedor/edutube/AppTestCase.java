package com.talmedor.edutube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quickblox.chat.QBChatService;
import com.talmedor.android.library.BZNetwork;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.LanguageManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.main.SocialManager;
import com.talmedor.edutube.network.NetworkManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
				PreferenceUtils.class, LanguageManager.class, SocialManager.class, DialogUtils.class };
		for (Class<?> owner : owners) {
			for (Field field : owner.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, while the app's worker threads and the servers answer. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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
	 * Forgets the receivers that activities of other tests left registered: the support library's
	 * LocalBroadcastManager keeps one instance for the whole test run.
	 */
	protected static void forgetRegisteredReceivers() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Plays another user's chat client: signs the seed chat login in over raw HTTP and answers the
	 * chat server's poll (the events waiting for that user, as JSON).
	 */
	protected String chatEventsOf(String login) throws Exception {
		String host = "http://127.0.0.1:" + mChatServer.getPort();
		String password = new StringBuilder(login).reverse().toString();
		String answer = httpText("POST", host + "/chat/login", "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}");
		String connection = answer.replaceAll(".*\"connection\"\\s*:\\s*\"([^\"]+)\".*", "$1");
		return httpText("GET", host + "/chat/poll?connection=" + connection, null);
	}

	private static String httpText(String method, String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getInputStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}
}
