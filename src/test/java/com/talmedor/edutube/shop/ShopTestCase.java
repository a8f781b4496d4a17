package com.talmedor.edutube.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talmedor.edutube.AppTestCase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the shop's tests share: the server's data, the app's dialogs. */
public abstract class ShopTestCase extends AppTestCase {

	/** What the server replacement keeps under that name (a field of apiserver.ApiData). */
	protected Object serverData(String name) throws Exception {
		Object owner = mApiServer;
		for (String fieldName : new String[] { "mHandler", "mData", name }) {
			Field field = owner.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			owner = field.get(owner);
		}
		return owner;
	}

	@SuppressWarnings("unchecked")
	protected int serverCoinsOfUser(int userId) throws Exception {
		return ((Map<Integer, JSONObject>) serverData("users")).get(userId).optInt("coins");
	}

	/** Taps the positive button of the dialog on screen and gives its message. */
	protected static String answerLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	protected void waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && shadowOf(dialog).getMessage().toString().equals(message);
			}
		});
	}
}
