// Stand-in for Volley's VolleyError (the Volley HTTP library is not served by any registry): the
// error handed to a Response.ErrorListener for a non-2xx status, an I/O failure or an answer that
// cannot be read.
package com.android.volley.error;

public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}
}
