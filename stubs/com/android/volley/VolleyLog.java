// Stand-in for Volley's VolleyLog (the Volley HTTP library is not served by any registry): the
// switch for RequestQueue's debug logging.
package com.android.volley;

public class VolleyLog {
	public static boolean DEBUG = false;

	private VolleyLog() {
	}
}
