// Stand-in for Volley's request.StringRequest (the Volley HTTP library is not served by any
// registry): the answer's body as a UTF-8 string; override getParams() for the fields of a POST.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected String parseResponse(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
