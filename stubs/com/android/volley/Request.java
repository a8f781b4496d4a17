// Stand-in for Volley's Request (the Volley HTTP library is not served by any registry): one HTTP
// request run by RequestQueue. Subclasses turn the answer's bytes into a result; the body of a POST
// is the form-encoded (UTF-8) getParams(), unless a subclass gives its own body.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	public enum Priority {
		NORMAL
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.Listener<T> mListener;
	private final Response.ErrorListener mErrorListener;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	private boolean mShouldCache = true;

	public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		mMethod = method;
		mUrl = url;
		mListener = listener;
		mErrorListener = errorListener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	/**
	 * Passed to HttpURLConnection.setUseCaches; this stand-in keeps no cache of its own.
	 */
	public void setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
	}

	public boolean shouldCache() {
		return mShouldCache;
	}

	/**
	 * Form fields of a POST; null sends no body.
	 */
	protected Map<String, String> getParams() {
		return null;
	}

	protected String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	protected byte[] getBody() throws IOException {
		Map<String, String> params = getParams();
		if (params == null) {
			return null;
		}
		StringBuilder encodedParams = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (encodedParams.length() > 0) {
				encodedParams.append('&');
			}
			encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			encodedParams.append('=');
			encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return encodedParams.toString().getBytes("UTF-8");
	}

	/**
	 * Runs on a worker thread with the body of a 2xx answer.
	 */
	protected abstract T parseResponse(byte[] data) throws VolleyError;

	void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
