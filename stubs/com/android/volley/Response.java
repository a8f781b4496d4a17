// Stand-in for Volley's Response (the Volley HTTP library is not served by any registry): holds the
// two callback interfaces of a request. Both are called on the main thread.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	private Response() {
	}
}
