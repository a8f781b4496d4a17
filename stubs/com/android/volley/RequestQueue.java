// Stand-in for Volley's RequestQueue (the Volley HTTP library is not served by any registry): runs
// each added request over HttpURLConnection on a small pool of worker threads and delivers the
// result or the error on the main thread. A non-2xx status or an I/O failure is an error.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
	private static final String DEBUG_TAG = "RequestQueue";
	private static final int THREAD_COUNT = 4;

	private final ExecutorService mExecutor;
	private final Handler mMainHandler;

	public RequestQueue() {
		mExecutor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "RequestQueue");
				// Idle workers must not keep the process alive.
				thread.setDaemon(true);
				return thread;
			}
		});
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts the request at once on a worker, with no start() call, cache lookup or retry, whereas
	 * Volley's queue runs requests only after start() and retries them by the request's retry
	 * policy.
	 */
	public <T> Request<T> add(final Request<T> request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	private <T> void perform(final Request<T> request) {
		T result = null;
		VolleyError error = null;
		try {
			result = request.parseResponse(fetch(request));
		} catch (VolleyError e) {
			error = e;
		} catch (IOException e) {
			error = new VolleyError(e.toString());
			error.initCause(e);
		}
		if (VolleyLog.DEBUG) {
			Log.d(DEBUG_TAG, request.getUrl() + " -> " + (error == null ? "ok" : error.getMessage()));
		}

		final T response = result;
		final VolleyError failure = error;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					request.deliverResponse(response);
				} else {
					request.deliverError(failure);
				}
			}
		});
	}

	private byte[] fetch(Request<?> request) throws IOException, VolleyError {
		// No connect or read timeout is set, so HttpURLConnection waits without limit, unlike
		// Volley, which sets both from the request's timeout.
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setUseCaches(request.shouldCache());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.getMethod() == Request.Method.POST) {
				connection.setRequestMethod("POST");
				byte[] body = request.getBody();
				if (body != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", request.getBodyContentType());
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
			} else {
				connection.setRequestMethod("GET");
			}

			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new VolleyError("HTTP " + status + " for " + request.getUrl());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			in.close();
			return data.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
