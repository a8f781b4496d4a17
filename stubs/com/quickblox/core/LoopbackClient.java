/*
 * No SDK counterpart: the HTTP transport that the QuickBlox stand-in classes in stubs/com/quickblox
 * share to reach the chat server replacement (chatserver.ChatServer, whose comment lists the
 * endpoints). The base URL is the system property "quickblox.api.host", read on every call
 * (default http://127.0.0.1:5612, the port chatserver.ChatServer.main uses). Asynchronous calls
 * run one after another on a background thread; every result reaches the app on the main thread.
 */
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LoopbackClient {

	public static final String HOST_PROPERTY = "quickblox.api.host";
	public static final String DEFAULT_HOST = "http://127.0.0.1:5612";

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	/** A 4xx/5xx answer of the chat server, with its "errors". */
	public static class ServerException extends Exception {
		private final int mStatus;
		private final List<String> mErrors;

		public ServerException(int status, List<String> errors) {
			super(status + " " + errors);
			this.mStatus = status;
			this.mErrors = errors;
		}

		public int getStatus() {
			return this.mStatus;
		}

		public List<String> getErrors() {
			return this.mErrors;
		}
	}

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "QuickBlox");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static volatile String sSessionToken = "";

	private LoopbackClient() {
	}

	public static String getHost() {
		return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
	}

	/** The session token sent as QB-Token with every call. */
	public static void setSessionToken(String token) {
		LoopbackClient.sSessionToken = (null != token) ? token : "";
	}

	public static String getSessionToken() {
		return LoopbackClient.sSessionToken;
	}

	@SuppressWarnings({ "rawtypes" })
	public static JSONObject post(String path, Map body) throws IOException, ServerException {
		HttpURLConnection connection = open(path, READ_TIMEOUT_MS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// not in streaming mode, so that a 401 answer still gives its body
		byte[] data = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
		OutputStream out = connection.getOutputStream();
		out.write(data);
		out.close();
		return answer(connection);
	}

	public static JSONObject get(String pathAndQuery, int readTimeoutMs) throws IOException, ServerException {
		HttpURLConnection connection = open(pathAndQuery, readTimeoutMs);
		connection.setRequestMethod("GET");
		return answer(connection);
	}

	/** Sends the file's bytes, reporting each new percentage on the main thread. */
	public static JSONObject upload(String pathAndQuery, File file, final QBProgressCallback progressCallback)
			throws IOException, ServerException {
		HttpURLConnection connection = open(pathAndQuery, READ_TIMEOUT_MS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		long length = file.length();
		connection.setFixedLengthStreamingMode(length);

		OutputStream out = connection.getOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long sent = 0;
			int lastProgress = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				final int progress = (int) (sent * 100 / length);
				if (progress != lastProgress && null != progressCallback) {
					lastProgress = progress;
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							progressCallback.onProgressUpdate(progress);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
		}
		return answer(connection);
	}

	public static void runInBackground(Runnable runnable) {
		sExecutor.execute(runnable);
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** callback.onSuccess(result, new Bundle()) on the main thread. */
	public static <T> void deliverResult(final QBEntityCallbackImpl<T> callback, final T result) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result, new Bundle());
			}
		});
	}

	/** callback.onSuccess() on the main thread. */
	public static void deliverSuccess(final QBEntityCallbackImpl<?> callback) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** callback.onError(...) on the main thread: the server's errors, or the transport failure. */
	public static void deliverError(final QBEntityCallbackImpl<?> callback, Exception exception) {
		final List<String> errors;
		if (exception instanceof ServerException) {
			errors = ((ServerException) exception).getErrors();
		} else {
			errors = new ArrayList<String>();
			errors.add(String.valueOf(exception));
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.onError(errors);
			}
		});
	}

	private static HttpURLConnection open(String pathAndQuery, int readTimeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getHost() + pathAndQuery).openConnection();
		connection.setUseCaches(false);
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(readTimeoutMs);
		connection.setRequestProperty("QB-Token", LoopbackClient.sSessionToken);
		return connection;
	}

	private static JSONObject answer(HttpURLConnection connection) throws IOException, ServerException {
		try {
			int status = connection.getResponseCode();
			InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
			String text = "";
			if (null != in) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			}
			JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			if (status >= 400) {
				List<String> errors = new ArrayList<String>();
				JSONArray array = json.optJSONArray("errors");
				for (int i = 0; null != array && i < array.length(); i++) {
					errors.add(array.optString(i));
				}
				throw new ServerException(status, errors);
			}
			return json;
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}
}
