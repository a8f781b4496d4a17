/*
 * Tests sharing an earned badge from its details screen to Twitter, to Weibo and to another app.
 * openShareDialog signs in, completes lesson 4 so the badge is earned, opens the badge details as
 * showBadgePopup does, waits for the badge image in the cache and taps Share. A TwitterService is
 * started before each test and stopped after it, and its system properties are set and then
 * cleared around the test. The Twitter tests follow the sign-in page served by that service and
 * check the tweet it received. The other test adds a package that handles plain-text ACTION_SEND
 * so that a third row appears in the dialog.
 */
package com.talmedor.edutube.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeDetailsActivity;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.main.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitterservice.TwitterService;

public class ShareBadgeTest extends AppTestCase {

	/** Alice earns it by watching the free lesson 4 (course 2) to the end. */
	private static final int EARNED_BADGE_ID = 3;

	private TwitterService mTwitter;
	/**
	 * Set by openShareDialog and used by tapShare and tapRow, so those helpers need
	 * openShareDialog to have run first.
	 */
	private BadgeDetailsActivity mBadgeDetails;
	private Badge mBadge;

	@Before
	public void startTwitterService() throws Exception {
		// Every property the service reports is copied into the JVM's system properties before
		// each test.
		mTwitter = TwitterService.start(0);
		for (Map.Entry<String, String> property : mTwitter.systemProperties().entrySet()) {
			System.setProperty(property.getKey(), property.getValue());
		}
	}

	@After
	public void stopTwitterService() {
		mTwitter.stop();
		// The same keys are cleared after each test so that none of them carries over into the
		// next one.
		for (String key : mTwitter.systemProperties().keySet()) {
			System.clearProperty(key);
		}
	}

	/**
	 * Returns null until the badge's progress reaches 100, which lets the wait in openShareDialog
	 * use it as its condition.
	 */
	private BadgeProgress earnedBadge() {
		for (BadgeProgress badgeProgress : AppManager.getInstance(mContext).getCurrentUserBadges()) {
			if (badgeProgress.getBadge().getBadgeId() == EARNED_BADGE_ID && badgeProgress.getProgress() == 100) {
				return badgeProgress;
			}
		}
		return null;
	}

	/**
	 * Alice signs in, the app starts, she finishes lesson 4 and earns its badge; its details open as
	 * AppManager.showBadgePopup opens them for her own badge, and Share shows the share dialog.
	 */
	private AlertDialog openShareDialog() throws Exception {
		signIn("alice@example.com", "alice2024");
		final ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
		final AppManager appManager = AppManager.getInstance(mContext);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the user's badges to load before the lesson is bought.
				return !appManager.getCurrentUserBadges().isEmpty();
			}
		});
		appManager.purchaseLesson(4);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress row for user 1 and lesson 4 exists only once the purchase has been
				// processed, so it is awaited before it is changed.
				return DataManager.getInstance(mContext).getLessonProgressByUserIdAndLessonId(1, 4) != null;
			}
		});
		LessonProgress progress = DataManager.getInstance(mContext).getLessonProgressByUserIdAndLessonId(1, 4);
		progress.setProgress(100);
		appManager.updateLessonProgress(progress);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return earnedBadge() != null;
			}
		});

		appManager.showBadgePopup(home, earnedBadge(), BadgeDetailsActivity.MODE_SELF);
		Intent details = shadowOf(home).getNextStartedActivity();
		// showBadgePopup can start other screens too, so started intents are skipped until the one
		// for BadgeDetailsActivity comes up.
		while (!details.getComponent().getClassName().equals(BadgeDetailsActivity.class.getName())) {
			details = shadowOf(home).getNextStartedActivity();
		}
		mBadgeDetails = Robolectric.buildActivity(BadgeDetailsActivity.class, details).setup().get();
		mBadge = earnedBadge().getBadge();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The tweet's media is compared with this cached file, so the test waits until the
				// file has been written.
				return new File(appManager.getBadgeImageCachePath(EARNED_BADGE_ID, true)).exists();
			}
		});

		// The tag SHARE_BADGE shows that the button shares the badge, which applies to the user's
		// own badge.
		assertEquals(BadgeDetailsActivity.SHARE_BADGE, mBadgeDetails.findViewById(R.id.badge_details_button).getTag());
		return tapShare();
	}

	private AlertDialog tapShare() {
		mBadgeDetails.findViewById(R.id.badge_details_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> rows(AlertDialog dialog) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			rows.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		return rows;
	}

	/** Taps a row of the share dialog and answers the activity it starts. */
	private Intent tapRow(AlertDialog dialog, String label) {
		ListView list = dialog.getListView();
		// The row is found by its label, so the test does not depend on the order of rows.
		int position = rows(dialog).indexOf(label);
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the activity the tapped row started from the badge details screen.
		return shadowOf(mBadgeDetails).getNextStartedActivity();
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String awardMessage() {
		// The badge name is put into the AWARD_SHARE_MESSAGE format string, giving the text a
		// tweet must begin with.
		return String.format(mContext.getString(R.string.AWARD_SHARE_MESSAGE), mBadge.getName());
	}

	/** A first tweet: sign-in in the WebView, then the award message with the badge image. */
	@Test
	public void shareToTwitterSigningIn() throws Exception {
		Intent twitterIntent = tapRow(openShareDialog(), mContext.getString(R.string.TWITTER));
		assertEquals(TwitterShareActivity.class.getName(), twitterIntent.getComponent().getClassName());
		final TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class, twitterIntent).setup().get();

		final WebView webView = (WebView) twitter.findViewById(R.id.twitter_auth_webview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the authorization URL to load before the page is fetched.
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The page the WebView shows; the user taps "Authorize app" and the WebView follows its link.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, allow.find());
		// The link comes from an HTML attribute, so &amp; is turned back into & to get the real
		// callback URL.
		String callback = allow.group(1).replace("&amp;", "&");
		// Calls the WebView client with the callback URL, the way it would be told when the
		// WebView follows the link.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);

		waitForToast("Tweet Sucessfully Posted.");
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(twitter.isFinishing());
		TwitterService.Tweet tweet = mTwitter.getTweets().get(0);
		// The tweet is the award message, one space, and the badge's share URL.
		assertEquals(awardMessage() + " " + AppManager.getInstance(mContext).getBadgeShareUrl(mBadge), tweet.text);
		assertArrayEquals(Files.readAllBytes(new File(AppManager.getInstance(mContext)
				.getBadgeImageCachePath(EARNED_BADGE_ID, true)).toPath()), tweet.media);
		// After a successful sign-in the flag is stored, so the next share can skip the WebView.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("isTwitterLoggedIn", false));
	}

	/** A saved token skips the sign-in; without the service there is no request token and an error shows. */
	@Test
	public void twitterSavedTokenAndNoService() throws Exception {
		Intent twitterIntent = tapRow(openShareDialog(), mContext.getString(R.string.TWITTER));
		// The token is stored before the activity is built, so the activity finds it when it
		// starts and posts without signing in.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("isTwitterLoggedIn", true)
				.putString("accessToken", "4242-saved").putString("accessTokenSceret", "saved-secret").commit();
		TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class, twitterIntent).setup().get();
		waitForToast("Tweet Sucessfully Posted.");
		WebView webView = (WebView) twitter.findViewById(R.id.twitter_auth_webview);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals("4242-saved", mTwitter.getTweets().get(0).accessToken);

		// With the preferences cleared and the service stopped, no request token can be fetched,
		// so the WebView loads nothing and an error toast shows.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
		mTwitter.stop();
		twitter = Robolectric.buildActivity(TwitterShareActivity.class, twitterIntent).setup().get();
		waitForToast("Sorry !, Network Error or Invalid Credentials");
		assertNull(shadowOf((WebView) twitter.findViewById(R.id.twitter_auth_webview)).getLastLoadedUrl());
	}

	/** No WeChat rows here; Weibo answers that it failed; another app gets the text. */
	@Test
	public void shareToWeiboAndOtherApps() throws Exception {
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.ShareActivity");
		// Registers an activity that accepts plain-text ACTION_SEND, which becomes the dialog's
		// third row.
		shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(notes);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(notes, filter);

		AlertDialog dialog = openShareDialog();
		List<String> rows = rows(dialog);
		// Two rows for the named services plus one for the registered app make three.
		assertEquals(3, rows.size());
		assertEquals(mContext.getString(R.string.TWITTER), rows.get(0));
		assertEquals(mContext.getString(R.string.WEIBO), rows.get(1));

		Intent weiboIntent = tapRow(dialog, mContext.getString(R.string.WEIBO));
		assertEquals(WeiboShareActivity.class.getName(), weiboIntent.getComponent().getClassName());
		ActivityController<WeiboShareActivity> weibo = Robolectric.buildActivity(WeiboShareActivity.class, weiboIntent).setup();
		// The intent the Weibo screen started when it opened is handed straight back to it as a
		// new intent with nothing added, and the screen treats that as a failed share.
		Intent answer = shadowOf(weibo.get()).getNextStartedActivity();
		weibo.newIntent(answer);
		assertEquals("Share failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.get().isFinishing());

		// The dialog is opened again before the third row is tapped.
		dialog = tapShare();
		Intent send = tapRow(dialog, rows.get(2));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("org.example.notes", send.getPackage());
		// Other apps get only the badge's share URL as the text, without the award message.
		assertEquals(AppManager.getInstance(mContext).getBadgeShareUrl(mBadge), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
