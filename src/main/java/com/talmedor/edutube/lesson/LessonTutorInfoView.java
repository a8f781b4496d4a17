/*
 * Inflates the lesson header layout into itself and shows one lesson's tutor, title, prices, watch
 * progress, download progress and badges. The constructors run setupView, which looks up every
 * child view once and caches it in the fields. The getters hand the buttons to the owner so it can
 * attach its own listeners. The setters fill text and switch visibility from the price and
 * purchase state, and displayBadges builds one PieBadgeView per shown badge and registers this
 * view as the click listener that opens the badge popup.
 */
package com.talmedor.edutube.lesson;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeDetailsActivity;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.PieBadgeView;
import com.talmedor.edutube.celebrity.CelebrityImageDownloadTask;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

import java.util.List;

public class LessonTutorInfoView extends RelativeLayout
  implements PieBadgeView.BadgeClickListener
{
  private ImageButton mBuyCourseButton;
  private ViewGroup mBuyCourseButtonWrapper;
  private ImageButton mBuyLessonButton;
  private ViewGroup mBuyLessonButtonWrapper;
  private TextView mCoursePriceTextView;
  private ImageButton mDetailsButton;
  private TextView mLessonPriceTextView;
  private ImageButton mEShopButton;
  private TextView mTitleTextView;
  private TextView mTutorTextView;
  private ImageView mTutorThumbImageView;
  private List<BadgeProgress> mBadgeList;
  private LessonTutorInfoViewCallback mCallback;
  private TextView mDownloadProgressView;
  private ImageButton mDownloadButton;
  private LinearLayout mBadgesLayout;
  private LessonProgressView mProgressView;
  private ViewGroup mProgressViewWrapper;
  private TextView mProgressTextView;

  /**
   * Both shorter constructors pass a null attribute set and style 0 down to the full constructor,
   * so setupView runs whichever one is used.
   */
  public LessonTutorInfoView(Context context)
  {
    this(context, null, 0);
  }

  public LessonTutorInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LessonTutorInfoView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setupView();
  }

  /**
   * Must finish before any setter or getter is called, because every view field stays null until
   * findViewById fills it here. The casts assume the inflated layout holds views of exactly these
   * types under these ids.
   */
  private void setupView()
  {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Passing this as the root with attach set to true makes the layout's views children of this
    // RelativeLayout, which is why the lookups below can use this view's findViewById.
    inflater.inflate(R.layout.view_lesson_tutor_info, this, true);

    this.mTutorThumbImageView = ((ImageView)findViewById(R.id.lesson_image_tutor));
    this.mTutorTextView = ((TextView)findViewById(R.id.lesson_tutor_info_text_tutor));
    this.mTitleTextView = ((TextView)findViewById(R.id.lesson_tutor_info_text_title));
    this.mLessonPriceTextView = ((TextView)findViewById(R.id.lesson_tutor_info_text_lesson_price));
    this.mCoursePriceTextView = ((TextView)findViewById(R.id.lesson_tutor_info_text_course_price));
    this.mProgressView = ((LessonProgressView)findViewById(R.id.lesson_tutor_info_view_progress));
    this.mDetailsButton = ((ImageButton)findViewById(R.id.lesson_tutor_info_button_details));
    this.mProgressTextView = ((TextView)findViewById(R.id.lesson_tutor_info_text_progress));
    this.mBuyLessonButton = ((ImageButton)findViewById(R.id.lesson_tutor_info_button_buy_lesson));
    this.mBuyCourseButton = ((ImageButton)findViewById(R.id.lesson_tutor_info_button_buy_course));

    this.mEShopButton = ((ImageButton)findViewById(R.id.lesson_tutor_info_online_shop_button));
    this.mBadgesLayout = ((LinearLayout)findViewById(R.id.lesson_tutor_info_layout_badge_wrapper));
    this.mDownloadButton = ((ImageButton)findViewById(R.id.lesson_tutor_info_download_button));
    this.mDownloadProgressView = ((TextView)findViewById(R.id.lesson_tutor_info_text_download_progress));

    this.mBuyLessonButtonWrapper = ((RelativeLayout)findViewById(R.id.lesson_tutor_info_buy_lesson_wrapper));
    this.mBuyCourseButtonWrapper = ((RelativeLayout)findViewById(R.id.lesson_tutor_info_buy_course_wrapper));
    this.mProgressViewWrapper = ((RelativeLayout)findViewById(R.id.lesson_tutor_info_progress_wrapper));
  }

  public ImageView getTutorThumbImageView()
  {
    return this.mTutorThumbImageView;
  }

  public ImageButton getDetailsButton() {
    return this.mDetailsButton;
  }

  public ImageButton getBuyLessonButton() {
    return this.mBuyLessonButton;
  }

  public ImageButton getBuyCourseButton() {
    return this.mBuyCourseButton;
  }

  public ImageButton getEShopLessonButton() {
    return this.mEShopButton;
  }

  public LessonTutorInfoViewCallback getCallback() {
    return this.mCallback;
  }

  public ImageButton getDownloadButton() {
    return this.mDownloadButton;
  }

  public void setCallback(LessonTutorInfoViewCallback callback) {
    this.mCallback = callback;
  }

  public List<BadgeProgress> getBadgeList() {
    return this.mBadgeList;
  }

  public void setBadgeList(List<BadgeProgress> badgeList) {
    this.mBadgeList = badgeList;
  }

  /**
   * Picks the free-lesson drawable or the buy drawable for the lesson buy button; only
   * setLessonPrice calls it.
   */
  private void updateBuyButtonImage(boolean isFree)
  {
    int resId = isFree ? R.drawable.lesson_btn_free : R.drawable.lesson_btn_buy;
    this.mBuyLessonButton.setImageResource(resId);
  }

  public void setTutor(String name) {
    this.mTutorTextView.setText(name);
  }

  public void setTitle(String title)
  {
    this.mTitleTextView.setText(title);
  }

  /**
   * The price is truncated toward zero for display, so 2.9 gems shows "2". A price of 0 or below
   * counts as free: the button gets the free image and the price label is hidden. The purchased
   * flag disables and hides the buy wrapper, and it enables the details button and shows the
   * progress wrapper.
   */
  public void setLessonPrice(float gems, boolean purchased)
  {
    String priceText = Integer.toString((int) gems);
    this.mLessonPriceTextView.setText(priceText);

    boolean free = gems <= 0.0F;
    updateBuyButtonImage(free);
    this.mBuyLessonButton.setEnabled(!purchased);

    this.mLessonPriceTextView.setVisibility(free ? View.INVISIBLE : View.VISIBLE);
    this.mBuyLessonButtonWrapper.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);

    this.mDetailsButton.setEnabled(purchased);
    this.mProgressViewWrapper.setVisibility(purchased ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Truncates like the lesson price (149.99 shows "149"). There is no free case here, and only the
   * buy-course wrapper depends on purchased.
   */
  public void setCoursePrice(double gems, boolean purchased)
  {
    int icounsGems = (int)gems;
    String priceText = String.valueOf(icounsGems);
    this.mCoursePriceTextView.setText(priceText);

    this.mBuyCourseButtonWrapper.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * The progress is a whole percentage. For 45, the label is formatted from the LESSON_PROGRESS
   * string and the pie view gets 0.45.
   */
  public void setProgress(int progress) {
    String formatter = getResources().getString(R.string.LESSON_PROGRESS);
    String progressText = String.format(formatter, new Object[] { Integer.valueOf(progress) });
    this.mProgressTextView.setText(progressText);
    this.mProgressView.setPercent(progress / 100.0F);
  }

  /**
   * Updates only the label, formatting the percentage with the download-progress string. Nothing
   * else in the view changes.
   */
  public void setDownloadProgress(int progress)
  {
    String formatter = getResources().getString(R.string.LESSON_VIDEO_DOWNLOAD_PROGRESS);
    String progressText = String.format(formatter, new Object[] { Integer.valueOf(progress) });
    this.mDownloadProgressView.setText(progressText);
  }

  /**
   * The same drawable serves as the placeholder while the image loads and as the image shown on
   * failure. The task writes into the tutor thumbnail and fades the result in.
   */
  public void loadCelebrityImage(int celebId)
  {
    ImageDownloadTask task = new CelebrityImageDownloadTask(getContext(), celebId);
    task.setFadeInOnComplete(true);
    task.setFailedResId(R.drawable.pic_lesson_02);
    task.setImageView(this.mTutorThumbImageView);
    task.setPlaceHolderResId(R.drawable.pic_lesson_02);

    task.execute();
  }

  /**
   * Stores the list first, and the loop then reads this.mBadgeList, so the two always refer to the
   * same list. A null list fails at size(). Old badge views are removed before rebuilding, so
   * repeated calls don't stack badges.
   */
  public void displayBadges(List<BadgeProgress> badgeList)
  {
    setBadgeList(badgeList);
    this.mBadgesLayout.removeAllViews();
    int size = badgeList.size();
    int width = getResources().getDimensionPixelSize(R.dimen.lesson_tutor_info_badge_size);
    int height = getResources().getDimensionPixelSize(R.dimen.lesson_tutor_info_badge_size);
    int margin = getResources().getDimensionPixelOffset(R.dimen.lesson_tutor_info_badge_scroll_content_margin);

    for (int i = 0; i < size; i++) {
      BadgeProgress badgeProgress = this.mBadgeList.get(i);
      Badge badge = badgeProgress.getBadge();
      // A hidden badge is shown only once it is completed, while a visible badge is shown at any
      // progress.
      if ((!badge.isHidden()) || (badgeProgress.isCompleted()))
      {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = margin;

        Log.v("View", "badge progress " + badgeProgress.getProgress());
        PieBadgeView view = new PieBadgeView(getContext());
        view.setBadgeProgress(badgeProgress);
        view.setBackgroundColor(Color.TRANSPARENT);
        // Each badge view reports clicks to this view's onBadgeClick, not to mCallback.
        view.setCallback(this);
        view.setTextVisible(false);
        view.setLayoutParams(params);
        view.requestLayout();
        this.mBadgesLayout.addView(view);
      }
    }
  }

  /**
   * Hides the buy button itself and leaves its wrapper alone, unlike setLessonPrice, and removes
   * the progress label with GONE while showing the progress wrapper.
   */
  public void onPurchaseLessonComplete() {
    this.mBuyLessonButton.setVisibility(View.INVISIBLE);
    this.mBuyLessonButton.setEnabled(false);
    this.mLessonPriceTextView.setVisibility(View.INVISIBLE);
    this.mProgressViewWrapper.setVisibility(View.VISIBLE);
    this.mDetailsButton.setVisibility(View.VISIBLE);
    this.mDetailsButton.setEnabled(true);
    this.mProgressTextView.setVisibility(View.GONE);
  }

  /**
   * The cast requires the view's context to be an Activity. Any other context throws
   * ClassCastException here. The popup opens in self mode.
   */
  public void onBadgeClick(BadgeProgress badgeProgress)
  {
    Activity activity = (Activity)getContext();
    AppManager.getInstance(getContext()).showBadgePopup(activity, badgeProgress, BadgeDetailsActivity.MODE_SELF);
  }

  /**
   * Receives a Badge rather than the BadgeProgress that the internal click handler gets. An owner
   * sets it through setCallback.
   */
  public static abstract interface LessonTutorInfoViewCallback
  {
    public abstract void onBadgeClick(Badge paramBadge);
  }
}
