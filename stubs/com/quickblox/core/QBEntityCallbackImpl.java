/*
 * Stands in for com.quickblox.core.QBEntityCallbackImpl of the QuickBlox Android SDK (not served by
 * any registry): the callback the app subclasses for every asynchronous call. All methods are
 * empty; the stand-in calls them on the main thread.
 */
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public class QBEntityCallbackImpl<T> {

	public QBEntityCallbackImpl() {
	}

	public void onSuccess(T result, Bundle params) {
	}

	public void onSuccess() {
	}

	public void onError(List<String> errors) {
	}
}
