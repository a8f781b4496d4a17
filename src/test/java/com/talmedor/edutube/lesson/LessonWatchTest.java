/*
 * Plays, questions, downloads and reads lessons under Robolectric, with the test server behind
 * AppManager. openDetails builds the details screen for a lesson id as the list would. openPlayer
 * taps the thumbnail, registers the video's length with ShadowMediaPlayer for the source expected,
 * builds the player and captures the MediaPlayer it creates. Time in the player passes only when
 * play advances the main looper's clock, and click and seekTo touch the screen first so that the
 * controller's buttons are shown. Server state is read from mApiServer's logs and, by reflection,
 * from the lists its handler keeps; two shadows replace PdfRenderer so that a PDF lesson can open.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.R;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.AppSetting;
import com.talmedor.edutube.main.BroadcastMessage;
import com.talmedor.edutube.main.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watching a bought video lesson, answering its questions, reading a PDF lesson and downloading a
 * video, from the lesson details screen as the lesson list opens it. Robolectric's MediaPlayer plays
 * the video: it is told the length of the server's video for the source the player is given.
 */
public class LessonWatchTest extends AppTestCase {

	/**
	 * Set by the latest openDetails. openPlayer and lessonOf(mDetails) act on it, so openDetails
	 * must come first.
	 */
	private LessonDetailsActivity mDetails;
	private ActivityController<LessonVideoActivity> mPlayerController;
	private LessonVideoActivity mPlayer;
	/**
	 * Filled by the ShadowMediaPlayer create listener when an activity builds its MediaPlayer; it
	 * stays null if none is created.
	 */
	private MediaPlayer mMediaPlayer;
	private ShadowMediaPlayer mShadowPlayer;

	@Test
	public void watchBoughtVideoLesson() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(2);
		// Registered before the player opens, so an update sent while it closes is caught.
		List<Intent> progressUpdates = receive(BroadcastMessage.LESSON_PROGRESS_DID_UPDATE);
		String url = AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails));
		openPlayer(url);

		// the stream the player was given is the server's video of the lesson
		assertEquals(DataSource.toDataSource(url), mShadowPlayer.getDataSource());
		// The URL is also fetched directly, to show that the server answers with status 200 and an
		// MP4 content type.
		HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, stream.getResponseCode());
		assertEquals("video/mp4", stream.getContentType());

		// A second and a half of play reaches the first subtitle.
		play(1500);
		assertTrue(mMediaPlayer.isPlaying());
		assertSubtitle("Let us count.");
		click(R.id.video_controller_button_pause);
		assertFalse(mMediaPlayer.isPlaying());
		click(R.id.video_controller_button_play);
		assertTrue(mMediaPlayer.isPlaying());

		// seekTo takes thousandths of the video, so 250 is 7.5 s. A second of play then passes 8
		// s, which the time label shows as 00:08.
		seekTo(250); // a quarter of 30 s
		play(1000);
		assertSubtitle("One, two, three, four, five.");
		assertEquals("00:08", text(mPlayer, R.id.video_progress_bar_current_time));

		// The bookmark is set at the current position, past 8 s.
		click(R.id.video_controller_button_bookmark);
		// 100 thousandths is 3 s, before the bookmark, so "next bookmark" moves forward to it.
		seekTo(100);
		click(R.id.video_controller_button_next_bookmark);
		assertEquals(7500, mMediaPlayer.getCurrentPosition()); // 500 ms before the bookmark at 8 s

		// Closing at 500 thousandths, 15 s, leaves half the video watched.
		seekTo(500);
		click(R.id.video_controller_button_close);
		assertTrue(mPlayer.isFinishing());
		// The finishing activity is driven through pause, stop and destroy by hand, because
		// Robolectric does not run these steps itself.
		mPlayerController.pause().stop().destroy();
		waitFor(() -> progressUpdates.size() == 1);
		assertEquals("50% done", text(mDetails, R.id.lesson_tutor_info_text_progress));
		// The play log for lesson 2 reaches the server separately from the progress. It is awaited
		// before the server's progress for user 1 and lesson 2 is read.
		waitFor(() -> !logs(ApiConstant.PATH_UPDATE_VIDEO_PLAY_LOG, 2).isEmpty());
		assertEquals(50, serverProgress(1, 2));
	}

	@Test
	public void unboughtLessonDoesNotPlay() throws Exception {
		signIn("bob@example.com", "bob12345");
		// The lesson is handed straight to the player, so the thumbnail's purchase step is
		// skipped.
		Lesson lesson = lessonOf(openDetails(2));
		Intent intent = new Intent(mContext, LessonVideoActivity.class);
		intent.putExtra(LessonDetailsActivity.INTENT_KEY_LESSON, lesson);
		// The listener records any MediaPlayer that the activity makes; none is expected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mMediaPlayer = player);
		LessonVideoActivity player = Robolectric.buildActivity(LessonVideoActivity.class, intent).setup().get();
		// The player finishes itself during setup and shows the not-purchased toast.
		assertTrue(player.isFinishing());
		assertEquals(mContext.getString(R.string.LESSON_VIDEO_NOT_PURCHASED), ShadowToast.getTextOfLatestToast());
		assertNull(mMediaPlayer);
		// nor does the server give its video
		URL url = new URL(AppManager.getInstance(mContext).getLessonVideoUrl(lesson));
		assertEquals(403, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	@Test
	public void answerQuestionDuringVideo() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(2);
		openPlayer(AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails)));
		play(18500); // question 3 of lesson 2 is at 18 s

		// The question shows as a WebView page and pauses the video.
		WebView page = mPlayer.findViewById(R.id.lesson_video_webview_question);
		assertFalse(mMediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, page.getVisibility());
		// The page was loaded from a local file URL, and its HTML is read to find the question's
		// text.
		File pageFile = new File(new URL(shadowOf(page).getLastLoadedUrl()).toURI());
		assertTrue(new String(Files.readAllBytes(pageFile.toPath()), StandardCharsets.UTF_8).contains("What comes after four?"));

		// submitAnswer is called directly on the interface registered under
		// AppSetting.JAVASCRIPT_INTERFACE_NAME, as the page's script would call it.
		LessonVideoActivity.QuestionJavascriptInterface android = (LessonVideoActivity.QuestionJavascriptInterface)
				shadowOf(page).getJavascriptInterface(AppSetting.JAVASCRIPT_INTERFACE_NAME);
		android.submitAnswer("3", true);
		// A short play lets the posted hiding of the page and the resumed playback run.
		play(100);
		assertEquals(View.GONE, page.getVisibility());
		assertTrue(mMediaPlayer.isPlaying());
		// The answer reaches the server in the background. kept then reads the server's answers
		// list.
		waitFor(() -> !kept("answers").isEmpty());
		JSONObject answer = kept("answers").get(0);
		assertEquals(3, answer.getInt("question_id"));
		assertEquals("3", answer.getString("selected_ans"));
		assertTrue(answer.getBoolean("correct"));
		assertFalse(answer.getBoolean("skip"));

		// watched again from 15 s, the answered question is not asked again
		seekTo(500);
		// Five seconds from there pass 18 s again, and the page stays hidden.
		play(5000);
		assertTrue(mMediaPlayer.isPlaying());
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void downloadLessonVideo() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(2);
		List<Intent> done = receive(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD);
		mDetails.findViewById(R.id.lesson_tutor_info_download_button).performClick();
		// A second tap while the first download runs.
		mDetails.findViewById(R.id.lesson_tutor_info_download_button).performClick();
		waitFor(() -> done.size() == 1);
		assertTrue(done.get(0).getBooleanExtra("success", false));
		assertEquals("Downloading 100%", text(mDetails, R.id.lesson_tutor_info_text_download_progress));
		waitFor(() -> !logs(ApiConstant.PATH_UPDATE_VIDEO_DOWNLOAD_LOG, 2).isEmpty());
		// settle gives a second download, had one started, time to report.
		settle();
		assertEquals(1, done.size()); // the second tap queued nothing

		// the player now plays the downloaded file
		Lesson lesson = lessonOf(mDetails);
		String file = AppManager.getInstance(mContext).getLessonVideoFilePath(lesson);
		// The downloaded file exists and is not empty before the player is opened on it.
		assertTrue(new File(file).length() > 0);
		// This time the file path, not the URL, is registered as the source, so the assertion
		// below shows that the player chose the local copy.
		openPlayer(file);
		assertEquals(DataSource.toDataSource(file), mShadowPlayer.getDataSource());
		assertTrue(mMediaPlayer.isPlaying());
	}

	@Test
	public void downloadOfPdfDoesNothingAndFailureIsShown() throws Exception {
		signIn("alice@example.com", "alice2024");
		// Registered before lesson 3's details open, so any broadcast caused by the PDF tap is
		// counted.
		List<Intent> done = receive(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD);
		openDetails(3);
		mDetails.findViewById(R.id.lesson_tutor_info_download_button).performClick();
		settle();
		// For a PDF lesson the tap leaves the progress text empty and sends no broadcast.
		assertEquals("", text(mDetails, R.id.lesson_tutor_info_text_download_progress));
		assertTrue(done.isEmpty());

		// lesson 4 is not Alice's: the server refuses its video
		openDetails(4);
		mDetails.findViewById(R.id.lesson_tutor_info_download_button).performClick();
		// A refused download still broadcasts once. The failure toast shows, no file is left, and
		// no download log is sent for lesson 4.
		waitFor(() -> done.size() == 1);
		assertEquals(mContext.getString(R.string.LESSON_VIDEO_DOWNLOAD_FAIL), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AppManager.getInstance(mContext).getLessonVideoFilePath(lessonOf(mDetails))).exists());
		assertTrue(logs(ApiConstant.PATH_UPDATE_VIDEO_DOWNLOAD_LOG, 4).isEmpty());
	}

	@Test
	@Config(shadows = { ShadowPdfRenderer.class, ShadowPdfPage.class })
	public void readBoughtPdfLesson() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(6); // a free PDF lesson: the thumbnail buys it, then opens it
		mDetails.findViewById(R.id.lesson_video_button_video_thumb).performClick();
		// peekNextStartedActivity looks without taking the intent. The intent is taken once it
		// exists.
		waitFor(() -> shadowOf(mDetails).peekNextStartedActivity() != null);
		Intent intent = shadowOf(mDetails).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
		PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
		LinearLayout pages = reader.findViewById(R.id.pdf_layout_pages);
		// Pages are added as image views once the PDF has been downloaded and rendered.
		waitFor(() -> pages.getChildCount() > 0);

		File pdf = new File(AppManager.getInstance(mContext).getLessonPdfCachePath(lessonOf(mDetails)));
		String kept = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
		// The cached file, read as ASCII, starts with the PDF header.
		assertTrue(kept.startsWith("%PDF-"));
		// sOpened holds the text that the shadow renderer read from the descriptor, so equality
		// means the reader opened the cached file.
		assertEquals(kept, ShadowPdfRenderer.sOpened); // the reader opened the file the server sent
		assertEquals(1, pages.getChildCount()); // the server's PDF has one page, 612 x 792 points
		Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(360, page.getWidth()); // the screen's width
		// The height keeps the page's proportions: 360 * 792 / 612 is 465 in integer division.
		assertEquals(360 * 792 / 612, page.getHeight());
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.pdf_loading_bar).getVisibility());
	}

	@Test
	public void pdfOfAnUnboughtLessonIsRefused() throws Exception {
		signIn("alice@example.com", "alice2024");
		Intent intent = new Intent(mContext, PDFActivity.class);
		// Lesson 3 is handed straight to the reader without being bought.
		intent.putExtra(LessonDetailsActivity.INTENT_KEY_LESSON, lessonOf(openDetails(3)));
		List<Intent> done = receive(BroadcastMessage.LESSON_PDF_DID_DOWNLOAD);
		PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
		// A refused PDF download still broadcasts. Then the load failure toast shows, no page is
		// added, and no cache file is left.
		waitFor(() -> done.size() == 1);
		assertEquals(mContext.getString(R.string.PDF_LOAD_FAIL), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) reader.findViewById(R.id.pdf_layout_pages)).getChildCount());
		assertFalse(new File(AppManager.getInstance(mContext).getLessonPdfCachePath(lessonOf(mDetails))).exists());
	}

	// --- the rules under the player ---

	@Test
	public void subRipParserReadsTheServersSubtitles() throws Exception {
		signIn("alice@example.com", "alice2024");
		Lesson lesson = lessonOf(openDetails(1));
		List<Intent> done = receive(BroadcastMessage.LESSON_SUBRIP_DID_DOWNLOAD);
		// downloadLessonSubrip saves the server's file at the cache path read below.
		AppManager.getInstance(mContext).downloadLessonSubrip(lesson);
		waitFor(() -> done.size() == 1);
		File file = new File(AppManager.getInstance(mContext).getLessonSubripCachePath(lesson));
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

		// The same content is parsed with Unix and with Windows line endings, and both must give
		// the same three items.
		for (String srt : new String[] { content, content.replace("\n", "\r\n") }) {
			List<SubRipItem> items = SubRipParser.parseSubRipContent(srt);
			assertEquals(3, items.size());
			assertEquals(2, items.get(1).getItemNumber());
			// Times are seconds as doubles: item 2 runs from 6 to 14 s.
			assertEquals(6.0, items.get(1).getStartTime(), 0.001);
			assertEquals(14.0, items.get(1).getEndTime(), 0.001);
			assertEquals("In the morning we say: good morning.", items.get(1).getText());
			assertEquals(28.0, items.get(2).getEndTime(), 0.001);
		}
	}

	@Test
	public void subtitlesStayHiddenWhenSwitchedOffAndProgressOnlyRises() throws Exception {
		// Saved before sign-in and the player, so the player finds subtitles switched off when it
		// starts.
		PreferenceUtils.getInstance(mContext).saveValueForKey(AppSetting.PREFS_SUBRIP, false);
		signIn("alice@example.com", "alice2024");
		openDetails(2);
		List<Intent> progressUpdates = receive(BroadcastMessage.LESSON_PROGRESS_DID_UPDATE);
		openPlayer(AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails)));
		play(3000);
		assertEquals(View.GONE, mPlayer.findViewById(R.id.lesson_video_text_subtitle).getVisibility());

		// 10% watched is below the 40% kept: nothing is sent
		mPlayerController.pause();
		// settle gives any progress broadcast or server call time to arrive before the checks.
		settle();
		assertTrue(progressUpdates.isEmpty());
		assertEquals(40, serverProgress(1, 2));
	}

	@Test
	public void atMostTenBookmarksAndTheOldestIsDropped() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(1);
		openPlayer(AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails)));
		click(R.id.video_controller_button_pause);
		// The position is read after pausing, so it is a fixed value for the comparison below.
		int position = mMediaPlayer.getCurrentPosition();
		click(R.id.video_controller_button_next_bookmark); // none yet: stays put
		assertEquals(position, mMediaPlayer.getCurrentPosition());

		List<View> pins = new ArrayList<View>();
		for (int i = 1; i <= 11; i++) {
			// 80 thousandths of 30 s is 2.4 s, and the eleventh bookmark lands at 880, which is
			// 26.4 s.
			seekTo(i * 80); // 2.4 s, 4.8 s, ...
			click(R.id.video_controller_button_bookmark);
			// Each pin on the progress bar is tagged with its bookmark id, so the newest id from
			// the database finds the pin just added.
			pins.add(mPlayer.findViewById(R.id.video_controller_progress_bar).findViewWithTag(newestBookmarkId()));
		}
		// The eleventh bookmark pushes out the first. Its pin is hidden while the second pin stays
		// shown.
		assertEquals(View.GONE, pins.get(0).getVisibility());
		assertEquals(View.VISIBLE, pins.get(1).getVisibility());
		// next bookmark from the start goes to the oldest one kept (4.8 s), not the dropped one
		seekTo(0);
		click(R.id.video_controller_button_next_bookmark);
		// 3500 ms is 500 ms before 4 s, which is the 4.8 s bookmark counted in whole seconds.
		assertEquals(3500, mMediaPlayer.getCurrentPosition());
	}

	@Test
	public void bookmarksComeBackInTheNextViewing() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(1);
		String url = AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails));
		openPlayer(url);
		click(R.id.video_controller_button_pause);
		seekTo(80);
		click(R.id.video_controller_button_bookmark); // 2.4 s
		Thread.sleep(1100); // bookmarks are kept with their creation time in whole seconds
		seekTo(160);
		click(R.id.video_controller_button_bookmark); // 4.8 s
		click(R.id.video_controller_button_close);
		mPlayerController.pause().stop().destroy();

		// A new player on the same URL must find both bookmarks.
		openPlayer(url);
		click(R.id.video_controller_button_pause);
		click(R.id.video_controller_button_next_bookmark);
		assertEquals(1500, mMediaPlayer.getCurrentPosition()); // whole seconds less 500 ms
		click(R.id.video_controller_button_next_bookmark);
		assertEquals(3500, mMediaPlayer.getCurrentPosition());
	}

	@Test
	public void questionIsAskedAtItsTimeOnlyOnceAndAfterAnyJump() throws Exception {
		signIn("alice@example.com", "alice2024");
		openDetails(1); // questions at 10 s and 22 s
		openPlayer(AppManager.getInstance(mContext).getLessonVideoUrl(lessonOf(mDetails)));
		WebView page = mPlayer.findViewById(R.id.lesson_video_webview_question);
		// a bookmark at 18 s; back at the start, "next bookmark" jumps over the 10 s question
		seekTo(600);
		click(R.id.video_controller_button_bookmark);
		seekTo(0);
		// The jump lands at 17.5 s, 500 ms before the bookmark, so the 10 s question is passed
		// without being asked.
		click(R.id.video_controller_button_next_bookmark);
		// 21.5 s, still short of the 22 s question.
		play(4000);
		assertEquals(View.GONE, page.getVisibility());
		play(1500); // 23 s: the question ahead of the jump is asked
		assertEquals(View.VISIBLE, page.getVisibility());
		((LessonVideoActivity.QuestionJavascriptInterface) shadowOf(page)
				.getJavascriptInterface(AppSetting.JAVASCRIPT_INTERFACE_NAME)).skipQuestion();
		play(100);
		assertEquals(View.GONE, page.getVisibility());
		waitFor(() -> !kept("answers").isEmpty());
		// The skip is stored for question 2, with skip set to true.
		assertEquals(2, kept("answers").get(0).getInt("question_id"));
		assertTrue(kept("answers").get(0).getBoolean("skip"));

		// from the start: not asked before its time, asked at 10 s; the skipped one is not asked again
		seekTo(0);
		// 9.4 s, short of the 10 s question.
		play(9400);
		assertEquals(View.GONE, page.getVisibility());
		// 10.9 s: the question at 10 s is asked.
		play(1500);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertFalse(mMediaPlayer.isPlaying());
		((LessonVideoActivity.QuestionJavascriptInterface) shadowOf(page)
				.getJavascriptInterface(AppSetting.JAVASCRIPT_INTERFACE_NAME)).submitAnswer("1", false);
		// About 23.9 s, past the skipped question at 22 s, and no page shows.
		play(13000);
		assertEquals(View.GONE, page.getVisibility());
		assertTrue(mMediaPlayer.isPlaying());
	}

	// --- helpers ---

	/** The lesson details as the lesson list opens them: with the row's LessonCellData. */
	private LessonDetailsActivity openDetails(int lessonId) throws Exception {
		// Lessons are fetched again on each call. The loop polls loadAllLessonCellData until a
		// cell with lessonId appears; if several cells share the id, the last match is kept.
		AppManager.getInstance(mContext).getUpdatedLessonsFromServer();
		LessonCellData[] found = new LessonCellData[1];
		waitFor(() -> {
			for (LessonCellData cell : AppManager.getInstance(mContext).loadAllLessonCellData()) {
				if (cell.getLesson().getLessonId() == lessonId) {
					found[0] = cell;
				}
			}
			return found[0] != null;
		});
		Intent intent = new Intent(mContext, LessonDetailsActivity.class);
		// The details screen reads this cell data, and lessonOf reads it back from the same extra.
		intent.putExtra(LessonDetailsActivity.INTENT_KEY_CELL_DATA, found[0]);
		mDetails = Robolectric.buildActivity(LessonDetailsActivity.class, intent).setup().get();
		return mDetails;
	}

	private static Lesson lessonOf(LessonDetailsActivity details) {
		LessonCellData cell = details.getIntent().getParcelableExtra(LessonDetailsActivity.INTENT_KEY_CELL_DATA);
		return cell.getLesson();
	}

	/** Taps the thumbnail and opens the player it starts; the platform player knows the source. */
	private void openPlayer(String source) throws Exception {
		mDetails.findViewById(R.id.lesson_video_button_video_thumb).performClick();
		Intent intent = shadowOf(mDetails).getNextStartedActivity();
		assertEquals(LessonVideoActivity.class.getName(), intent.getComponent().getClassName());
		Lesson lesson = intent.getParcelableExtra(LessonDetailsActivity.INTENT_KEY_LESSON);
		// The shadow player takes its duration from the info registered for the source. The
		// lesson's length in seconds times 1000 gives milliseconds, so 30 s becomes 30000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
				new ShadowMediaPlayer.MediaInfo((int) (lesson.getVideoDuration() * 1000), 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			mMediaPlayer = player;
			mShadowPlayer = shadow;
		});
		// Read before the player starts. If the subtitles are already cached, no download
		// broadcast comes, so the wait below must not depend on one.
		boolean subtitlesKept = new File(AppManager.getInstance(mContext).getLessonSubripCachePath(lesson)).exists();
		List<Intent> subtitles = receive(BroadcastMessage.LESSON_SUBRIP_DID_DOWNLOAD);
		mPlayerController = Robolectric.buildActivity(LessonVideoActivity.class, intent).setup();
		mPlayer = mPlayerController.get();
		// the question pages are fetched before the subtitles, one download after the other
		waitFor(() -> subtitlesKept || subtitles.size() == 1);
		play(100); // a frame: the controller is laid out
	}

	/** Lets the given time pass on the main looper's clock, which the player plays by. */
	private void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch on the video brings the controller back when it has faded. */
	private void touchScreen() {
		long now = SystemClock.uptimeMillis();
		mPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// play(0) runs the tasks that the touch posted, without advancing the clock.
		play(0);
	}

	private void click(int id) {
		// The controller may have faded, so the screen is touched first to show it again.
		touchScreen();
		mPlayer.findViewById(id).performClick();
		play(0);
	}

	/** Drags the seek bar to the given thousandth of the video, as the user's finger does. */
	private void seekTo(int thousandths) {
		touchScreen();
		SeekBar bar = mPlayer.findViewById(R.id.video_progress_bar_seekbar_button);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener calls follow a drag in order: start tracking, a progress change marked as
		// coming from the user, then stop tracking.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(thousandths);
		listener.onProgressChanged(bar, thousandths, true);
		play(0); // the seek is done before the finger is lifted
		listener.onStopTrackingTouch(bar);
		play(0);
	}

	/** Runs the main looper for half a second of real time: what the servers would still answer has come. */
	private void settle() throws Exception {
		// The limit is wall-clock time, so the half second passes whatever the looper's clock
		// shows.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertSubtitle(String expected) {
		TextView subtitle = mPlayer.findViewById(R.id.lesson_video_text_subtitle);
		assertEquals(View.VISIBLE, subtitle.getVisibility());
		assertEquals(expected, subtitle.getText().toString());
	}

	private int newestBookmarkId() {
		int id = 0;
		// The largest id among user 1's bookmarks for lesson 1 is taken as the newest one; the
		// result is 0 when there are none.
		for (LessonBookmark bookmark : DataManager.getInstance(mContext).getLessonBookmarsByUserIdAndLessonId(1, 1)) {
			id = Math.max(id, bookmark.getBookmarkId());
		}
		return id;
	}

	private List<Intent> receive(String action) {
		List<Intent> received = new ArrayList<Intent>();
		// Each matching local broadcast is appended to the returned list, so tests can wait on its
		// size. The receiver is not unregistered afterwards.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
	}

	/**
	 * Robolectric has no pdfium, and its ParcelFileDescriptor needs java.io opened to it to hand a
	 * raw descriptor on, so the platform's PdfRenderer cannot open a file here. This one reads the
	 * page count and the page size from the PDF's text, and draws nothing.
	 */
	@Implements(PdfRenderer.class)
	public static class ShadowPdfRenderer {
		/**
		 * Holds the text of the last PDF opened. It is static so that the test can read it without
		 * the renderer.
		 */
		static String sOpened;
		@RealObject
		private PdfRenderer mRealRenderer;
		private String mPdf;

		@Implementation
		protected void __constructor__(ParcelFileDescriptor input) throws IOException {
			// The whole file is read as ASCII text through the descriptor.
			mPdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.US_ASCII);
			sOpened = mPdf;
		}

		@Implementation
		protected int getPageCount() {
			// Counts "/Type /Page" followed by a word boundary, so "/Type /Pages" is left out. A
			// one-page PDF splits into two parts, giving 1. The -1 limit keeps trailing empty
			// parts, so a match at the very end still counts.
			return mPdf.split("/Type /Page\\b", -1).length - 1;
		}

		@Implementation
		protected PdfRenderer.Page openPage(int index) {
			// Builds a real PdfRenderer.Page through its hidden constructor, which ShadowPdfPage
			// then intercepts with the renderer and index.
			return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
					ClassParameter.from(PdfRenderer.class, mRealRenderer), ClassParameter.from(int.class, index));
		}

		@Implementation
		protected void close() {
		}
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPdfPage {
		private int[] mSize;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			// Reads the first /MediaBox with a zero origin, and its width and height in points
			// become the page size: 612 by 792 for the server's PDF. If no such box is found,
			// group throws IllegalStateException.
			Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(((ShadowPdfRenderer) Shadow.extract(renderer)).mPdf);
			box.find();
			mSize = new int[] { Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2)) };
		}

		@Implementation
		protected int getWidth() {
			return mSize[0];
		}

		@Implementation
		protected int getHeight() {
			return mSize[1];
		}

		/**
		 * Draws nothing, so only the bitmap's size is meaningful to the test.
		 */
		@Implementation
		protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}

	/** A list the server replacement keeps (its ApiData fields: answers, logs, progresses, ...). */
	@SuppressWarnings("unchecked")
	private List<JSONObject> kept(String list) throws Exception {
		// mHandler and mData are private fields of the server replacement, reached by reflection.
		// The list is copied while holding the handler's monitor, so the test iterates over its
		// own copy.
		Object data = field(field(mApiServer, "mHandler"), "mData");
		synchronized (field(mApiServer, "mHandler")) {
			return new ArrayList<JSONObject>((List<JSONObject>) field(data, list));
		}
	}

	private List<JSONObject> logs(String path, int lessonId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject log : mApiServer.getLogs(path)) {
			// Log fields are compared as strings, so lesson id 2 matches "2". optString gives an
			// empty string for a missing field, which matches no id.
			if (String.valueOf(lessonId).equals(log.optString(ApiConstant.KEY_LESSON_ID))) {
				found.add(log);
			}
		}
		return found;
	}

	private int serverProgress(int userId, int lessonId) throws Exception {
		for (JSONObject progress : kept("progresses")) {
			if (progress.getInt(LessonProgress.COL_USER_ID) == userId && progress.getInt(LessonProgress.COL_LESSON_ID) == lessonId) {
				return progress.getInt(LessonProgress.COL_PROGRESS);
			}
		}
		// -1 means the server keeps no progress for that user and lesson.
		return -1;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
