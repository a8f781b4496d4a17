package com.talmedor.edutube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;


/**
 * The start command (not a test: surefire's default includes skip the name): runs the app in
 * Robolectric against the server replacements on 127.0.0.1, as Android starts it (MyApplication,
 * then the launcher activity ContentActivity), waits for the start-up sync, saves the screen to
 * target/start.png and prints the texts on it and the next activity the app started.
 *   mvn -B test -Dtest=AppStart [-Dstart.user=alice@example.com -Dstart.password=alice2024]
 * With start.user / start.password that seed user signs in first on the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Throwable {
		System.out.println("apiserver: http://127.0.0.1:" + mApiServer.getPort() + "/  chatserver: http://127.0.0.1:" + mChatServer.getPort());
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
		final ContentActivity activity = controller.get();
		Intent next = shadowOf(activity).getNextStartedActivity();

		String user = System.getProperty("start.user");
		if (user != null && !user.isEmpty() && next != null
				&& LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			controller.pause().stop();
			((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
			((EditText) login.findViewById(R.id.login_password_edittext)).setText(System.getProperty("start.password", ""));
			login.findViewById(R.id.login_button).performClick();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
				}
			});
			if (!login.isFinishing()) {
				throw new AssertionError("sign-in failed: " + ShadowToast.getTextOfLatestToast());
			}
			controller.restart().resume();
			System.out.println("signed in: " + AppManager.getInstance(mContext).getCurrentUser().getUsername());
			next = shadowOf(activity).getNextStartedActivity();
		}

		final GridView tiles = (GridView) activity.findViewById(R.id.category_wrapper);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tiles.getChildCount() > 0 && !AppManager.getInstance(mContext).isSyncingUserData;
			}
		});
		// the banner images and the user's pictures come a moment later
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		System.out.println("texts on screen:");
		printTexts(decor);
		System.out.println("next activity: " + (next != null ? next.getComponent().getClassName() : "none"));
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
