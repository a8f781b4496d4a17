// Stand-in for Volley's toolbox.Volley (the Volley HTTP library is not served by any registry):
// makes the RequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue();
	}

	private Volley() {
	}
}
