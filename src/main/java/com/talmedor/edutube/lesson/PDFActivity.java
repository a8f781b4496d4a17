package com.talmedor.edutube.lesson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.utils.DialogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF lesson: the PDF is fetched from the server once (LESSON_PDF_DID_DOWNLOAD) and its
 * pages are drawn one under the other at the screen's width.
 */
public class PDFActivity extends Activity implements HeaderFragment.OnButtonClickListener {
	private static final String DEBUG_TAG = PDFActivity.class.getSimpleName();

	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	private HeaderFragment mHeaderFragment;
	private LinearLayout mPagesLayout;
	private ProgressBar mProgressBar;

	private Lesson mLesson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");

		setContentView(R.layout.pdf_activity);

		mLesson = (Lesson) getIntent().getParcelableExtra(LessonDetailsActivity.INTENT_KEY_LESSON);

		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_PDF_DID_DOWNLOAD");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.pdf_header);
		mHeaderFragment.setHeaderTitle(AppManager.getInstance(this).getLocalizedString(mLesson.getTitle()));
		// Tag 1 is the value onHeaderButtonClick treats as back.
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);

		mPagesLayout = (LinearLayout) findViewById(R.id.pdf_layout_pages);
		mProgressBar = (ProgressBar) findViewById(R.id.pdf_loading_bar);

		File pdfFile = new File(AppManager.getInstance(this).getLessonPdfCachePath(mLesson));
		if (pdfFile.exists()) {
			showPdfPages(pdfFile);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			AppManager.getInstance(this).downloadLessonPdf(mLesson);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(DEBUG_TAG, "onDestroy");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onHeaderButtonClick(int tag) {
		switch (tag) {
		case HeaderFragment.TAG_BACK: // back button
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * One ImageView per page, each page drawn on white at the screen's width with its own height
	 * ratio.
	 */
	private void showPdfPages(File pdfFile) {
		int pageWidth = getResources().getDisplayMetrics().widthPixels;
		int pageGap = (int) (8 * getResources().getDisplayMetrics().density);
		ParcelFileDescriptor fd = null;
		PdfRenderer renderer = null;
		PdfRenderer.Page page = null;
		try {
			fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fd);
			for (int i = 0; i < renderer.getPageCount(); i++) {
				page = renderer.openPage(i);
				int pageHeight = pageWidth * page.getHeight() / page.getWidth();
				Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();
				page = null;

				ImageView pageView = new ImageView(this);
				pageView.setAdjustViewBounds(true);
				pageView.setImageBitmap(bitmap);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = pageGap;
				mPagesLayout.addView(pageView, params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DialogUtils.showToastMessage(this, R.string.PDF_LOAD_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			DialogUtils.showToastMessage(this, R.string.PDF_LOAD_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
		} finally {
			if (page != null) {
				page.close();
			}
			if (renderer != null) {
				// Also closes the file descriptor.
				renderer.close();
			} else if (fd != null) {
				try {
					fd.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void onPdfDownloaded(boolean success) {
		mProgressBar.setVisibility(View.INVISIBLE);
		if (success) {
			showPdfPages(new File(AppManager.getInstance(this).getLessonPdfCachePath(mLesson)));
		} else {
			DialogUtils.showToastMessage(this, R.string.PDF_LOAD_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * PDF downloads of other lessons are ignored.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_PDF_DID_DOWNLOAD")) {
				int lessonId = (Integer) intent.getSerializableExtra("ProgressObject");
				if (lessonId == mLesson.getLessonId()) {
					boolean success = intent.getBooleanExtra("success", false);
					onPdfDownloaded(success);
				}
			}
		}
	}
}
