/*
 * Builds a share dialog that lists custom social rows first and then other apps accepting a
 * plain-text ACTION_SEND, and routes a tapped row to its share path. A caller uses one of the two
 * setupDialog overloads, which store the lesson or badge data and the share URL before calling
 * setupDialog(), because that method and setupWechat read those fields. setupDialog fills the
 * parallel appNames and appIcons lists that ArrayAdapterWithIcon draws. The click listener matches
 * a row by its label or, for other apps, by its offset past the custom rows, then calls the
 * optional ShareDialogListener.
 */
package com.talmedor.edutube.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.main.AppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SnsDialog extends AlertDialog.Builder {

	private Context mContext;
	private List<String> appNames = new ArrayList<String>();
	private List<Drawable> appIcons = new ArrayList<Drawable>();
	/**
	 * Number of custom rows at the top (2 for WeChat when registered, plus one each for Twitter
	 * and Weibo); it turns a tapped row index into an index into the resolved activities.
	 */
	private int customSocilAppItems;

	public static final String SHARE_URL = "share_url";
	public static final String SHARE_TITLE = "share_title";
	private LessonCellData mLessonCellData;
	private Bitmap mShareThumbImage;
	private ShareDialogListener mShareListener;
	private Badge mBadge;
	private String mShareURL;
	private String mShareTitle;
	private WechatShare mWechatShare;

	public SnsDialog(Context context, Intent intent) {
		super(context);
		mContext = context;
	}

    /* Setup with Lesson cell data */
	public void setupDialog(LessonCellData lessonCellData, Bitmap shareThumbImage) {
		mLessonCellData = lessonCellData;
		// For a lesson the trailer file is the shared URL; mShareTitle stays unset, because the
		// lesson WeChat path reads the title from the lesson itself.
		mShareURL = mLessonCellData.getLesson().getTrailerFile();
		mShareThumbImage = shareThumbImage;
		setupDialog();
	}

	/* Setup with Badge data */
	public void setupDialog(Badge badge) {
		mBadge = badge;
		mShareURL = AppManager.getInstance(mContext).getBadgeShareUrl(mBadge);

		// The award message resource is a format string whose placeholder takes the badge name.
		mShareTitle = String.format(mContext.getResources().getString(R.string.AWARD_SHARE_MESSAGE), badge.getName());

		setupDialog();
	}

	public void setupDialog() {
		// Built once and captured by the click listener; for an app row only the package is set on
		// it before it is started.
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mShareURL);

		customSocilAppItems = 0;
		mWechatShare = new WechatShare();
		// WeChat rows are offered only when registration succeeds, and setupWechat prepares the
		// content at that point so the tap handlers can share without further setup.
		if (mWechatShare.registerWechat(mContext)) {
			appNames.add(mContext.getResources().getString(
					R.string.WECHAT_TITLE));
			appNames.add(mContext.getResources().getString(
					R.string.WECHAT_TIMELINE_TITLE));
			appIcons.add(mContext.getResources().getDrawable(
					R.drawable.wechat_session));
			appIcons.add(mContext.getResources().getDrawable(
					R.drawable.wechat_timeline));
			customSocilAppItems = customSocilAppItems + 2;
			setupWechat();
		}

		appNames.add(mContext.getResources().getString(R.string.TWITTER));
		appIcons.add(mContext.getResources().getDrawable(R.drawable.twitter));
		customSocilAppItems++;

		appNames.add(mContext.getResources().getString(R.string.WEIBO));
		appIcons.add(mContext.getResources().getDrawable(R.drawable.weibo_logo));
		customSocilAppItems++;

		// social app override share Items start
		final List<ResolveInfo> activities = mContext.getPackageManager()
				.queryIntentActivities(intent, 0);
		// only the activities actually listed, in list order
		final List<ResolveInfo> shownActivities = new ArrayList<ResolveInfo>();

		// Skipped packages are left out of both the rows and shownActivities, which keeps row
		// k+customSocilAppItems paired with shownActivities entry k.
		for (final ResolveInfo info : activities) {
			String packageName = info.activityInfo.packageName;

			// Supported app is shown by custom social Apps
			if (packageName.equals("com.tencent.mm") || packageName.equals("com.sina.weibo"))
				continue;
			appNames.add(info.loadLabel(mContext.getPackageManager())
					.toString());
			appIcons.add(info.loadIcon(mContext.getPackageManager()));
			shownActivities.add(info);
		}

		// custom dialog
		ListAdapter adapter = new ArrayAdapterWithIcon(mContext, appNames,
				appIcons);

		setTitle(mContext.getResources().getString(R.string.COMMON_SHARE));
		// Rows are matched by their label text, with the custom titles checked first; a row whose
		// label matches none of them goes to the app branch.
		setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (appNames
						.get(item)
						.equals(mContext.getResources().getString(
								R.string.WECHAT_TITLE))) {
					mWechatShare.shareToSession();
					if (mShareListener != null)
						mShareListener.onShareItemClicked();
				} else if (appNames
						.get(item)
						.equals(mContext.getResources().getString(
								R.string.WECHAT_TIMELINE_TITLE))) {
					mWechatShare.shareToTimeline();
					if (mShareListener != null)
						mShareListener.onShareItemClicked();
				} else if (appNames.get(item).equals(
						mContext.getResources().getString(R.string.TWITTER))) {
					// twitter item clicked
					Intent twitterIntent = new Intent(mContext,
							TwitterShareActivity.class);
					// A non-null lesson selects the lesson extra; otherwise the badge is passed,
					// so one of the two setupDialog overloads must have run.
					if (mLessonCellData != null) {
						twitterIntent.putExtra("intentCellData",
								mLessonCellData);
					} else {
						// for badge
						twitterIntent.putExtra("Badge", mBadge);
					}
					mContext.startActivity(twitterIntent);
					if (mShareListener != null)
						mShareListener.onShareItemClicked();
				} else if (appNames.get(item).equals(
						mContext.getResources().getString(R.string.WEIBO))) {
					// weibo item clicked
					Intent weiboIntent = new Intent(mContext,
							WeiboShareActivity.class);
					if (mLessonCellData != null) {
						weiboIntent.putExtra("intentCellData", mLessonCellData);
					} else{
						// for badge
						weiboIntent.putExtra("Badge", mBadge);
					}
					mContext.startActivity(weiboIntent);
					if (mShareListener != null)
						mShareListener.onShareItemClicked();
				} else {
					// Example: with WeChat registered there are 4 custom rows, so tapping row 6
					// starts shownActivities.get(2).
					ResolveInfo info = shownActivities.get(item
							- customSocilAppItems);
					// Limits the shared intent to the chosen app's package.
					intent.setPackage(info.activityInfo.packageName);
					mContext.startActivity(intent);
					if (mShareListener != null)
						mShareListener.onShareItemClicked();
				}
			}
		});
	} /* .setupDialog */

	public interface ShareDialogListener {
		public void onShareItemClicked();
	}

	public void setListener(ShareDialogListener listener) {
		mShareListener = listener;
	}

	private void setupWechat() {
		// crop the thumbnail to a centered square and scale it to 150*150
		if (mLessonCellData != null) {
			// The x offset is (width - height)/2 with a square the size of the height; a 320x180
			// image gives offset 70 and a 180x180 crop, which is then scaled to 150x150.
			Bitmap newPic = Bitmap.createBitmap(mShareThumbImage,
					(mShareThumbImage.getWidth() - mShareThumbImage.getHeight())/2, 0,
					mShareThumbImage.getHeight(), mShareThumbImage.getHeight());
			Bitmap shareThumbImage = Bitmap.createScaledBitmap(newPic, 150,
					150, true);
			mWechatShare
					.setupShareContent(
							mLessonCellData.getLesson().getTrailerFile(),
							mLessonCellData.getLesson().getTitle(),
	                        mContext.getResources().getString(R.string.LESSON_SHARE_SENTENCE),
							shareThumbImage);
		} else {
			// For a badge, decodes the cached image as ARGB_8888 and scales it to 150x150. It is
			// shared with the badge's web address and the award message.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String bagdeImagePath = AppManager.getInstance(mContext)
					.getBadgeImageCachePath(mBadge.getBadgeId(), true);
			Bitmap bitmap = BitmapFactory.decodeFile(bagdeImagePath, options);
			bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			mWechatShare.setupShareContent(mShareURL, mShareTitle,
					bitmap);
		}
	}

	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		private List<Drawable> mImages;

		/**
		 * The images list is kept by reference and read by position, so it must stay the same
		 * length and order as items.
		 */
		public ArrayAdapterWithIcon(Context context, List<String> items,
				List<Drawable> images) {
			super(context, android.R.layout.select_dialog_item, items);
			mImages = images;
		}

		public ArrayAdapterWithIcon(Context context, String[] items,
				Drawable[] images) {
			super(context, android.R.layout.select_dialog_item, items);
			mImages = Arrays.asList(images);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			// Each row's icon is placed left of its label on the standard dialog item's text1
			// view.
			textView.setCompoundDrawablesWithIntrinsicBounds(
					mImages.get(position), null, null, null);

			// 12dp converted to pixels for the current density, e.g. 24px at density 2.0.
			textView.setCompoundDrawablePadding((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext()
							.getResources().getDisplayMetrics()));
			return view;
		}
	}

}
