// Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry): a FrameLayout
// that holds a left menu and a right (secondary) menu behind the activity's content. Opening a
// menu shifts the content sideways by its width minus the behind offset, without animation; a
// horizontal swipe (from the edge margin, or anywhere in full-screen touch mode) opens or closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Which menus can open (setMode). */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/** Where a swipe over the content may start (setTouchModeAbove). */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** What attachToActivity wraps: the window's whole decor content, or the content view only. */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int TOUCH_MARGIN_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mMenu;
	private View mSecondaryMenu;
	private View mContent;
	/** The menu that is open, or null when the content is shown. */
	private View mShownMenu;

	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private int mShadowWidth;

	private OnOpenListener mOnOpenListener;
	private OnCloseListener mOnCloseListener;

	private final int mTouchThreshold;
	private final int mTouchMargin;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Activity activity) {
		super(activity);
		mTouchThreshold = ViewConfiguration.get(activity).getScaledTouchSlop() * 2;
		mTouchMargin = Math.round(TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes the activity's content view (SLIDING_CONTENT) or the decor view's child
	 * (SLIDING_WINDOW) out of its parent and puts this menu in its place, holding it.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenu = replaceMenu(mMenu, layoutResId, Gravity.LEFT);
		updateMenuMargins();
	}

	public void setSecondaryMenu(int layoutResId) {
		mSecondaryMenu = replaceMenu(mSecondaryMenu, layoutResId, Gravity.RIGHT);
		updateMenuMargins();
	}

	public View getMenu() {
		return mMenu;
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	/**
	 * Inflates the layout and adds it behind the content, hidden until opened.
	 */
	private View replaceMenu(View oldMenu, int layoutResId, int gravity) {
		if (oldMenu != null) {
			if (mShownMenu == oldMenu) {
				showContent();
			}
			removeView(oldMenu);
		}
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		menu.setVisibility(View.GONE);
		addView(menu, 0);
		return menu;
	}

	public void setMode(int mode) {
		mMode = mode;
		if ((mShownMenu == mMenu && mode == RIGHT) || (mShownMenu == mSecondaryMenu && mode == LEFT)) {
			showContent();
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/**
	 * How much of the content stays in view when a menu is open.
	 */
	public void setBehindOffsetRes(int dimenResId) {
		mBehindOffset = getResources().getDimensionPixelSize(dimenResId);
		updateMenuMargins();
		updateContentPosition();
	}

	/**
	 * Kept for the caller; without a sliding animation there is no half-open state to fade.
	 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/**
	 * Kept for the caller; without a sliding animation the menu never scrolls with the content.
	 */
	public void setBehindScrollScale(float scrollScale) {
		mBehindScrollScale = scrollScale;
	}

	public void setShadowDrawable(int drawableResId) {
		mShadowDrawable = getContext().getDrawable(drawableResId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int drawableResId) {
		mSecondaryShadowDrawable = getContext().getDrawable(drawableResId);
		invalidate();
	}

	public void setShadowWidthRes(int dimenResId) {
		mShadowWidth = getResources().getDimensionPixelSize(dimenResId);
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	/**
	 * True while either menu is open.
	 */
	public boolean isMenuShowing() {
		return mShownMenu != null;
	}

	public boolean isSecondaryMenuShowing() {
		return mShownMenu != null && mShownMenu == mSecondaryMenu;
	}

	/**
	 * Closes an open menu, else opens the left one.
	 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mMode != RIGHT) {
			open(mMenu);
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			open(mSecondaryMenu);
		}
	}

	public void showContent() {
		if (mShownMenu == null) {
			return;
		}
		mShownMenu.setVisibility(View.GONE);
		mShownMenu = null;
		updateContentPosition();
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}

	private void open(View menu) {
		if (menu == null || menu == mShownMenu) {
			return;
		}
		if (mShownMenu != null) {
			mShownMenu.setVisibility(View.GONE);
		}
		menu.setVisibility(View.VISIBLE);
		mShownMenu = menu;
		updateContentPosition();
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	/**
	 * Each menu is as wide as this view minus the behind offset.
	 */
	private void updateMenuMargins() {
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.requestLayout();
		}
		if (mSecondaryMenu != null) {
			((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
			mSecondaryMenu.requestLayout();
		}
	}

	private void updateContentPosition() {
		if (mContent == null) {
			return;
		}
		float shift = Math.max(0, getWidth() - mBehindOffset);
		if (mShownMenu == null) {
			mContent.setTranslationX(0);
		} else if (mShownMenu == mMenu) {
			mContent.setTranslationX(shift);
		} else {
			mContent.setTranslationX(-shift);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateContentPosition();
	}

	/**
	 * Draws the shadow on the menu side of the shifted content's edge.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null || mShownMenu == null || mShadowWidth <= 0) {
			return;
		}
		if (mShownMenu == mMenu && mShadowDrawable != null) {
			int edge = Math.round(mContent.getLeft() + mContent.getTranslationX());
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		} else if (mShownMenu == mSecondaryMenu && mSecondaryShadowDrawable != null) {
			int edge = Math.round(mContent.getRight() + mContent.getTranslationX());
			mSecondaryShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return handleSwipe(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleSwipe(event);
		// Keeps receiving the gesture that a swipe may start.
		return mTracking || super.onTouchEvent(event);
	}

	/**
	 * Follows a gesture from its down event; once it has moved far enough, mostly sideways, in a
	 * direction that opens or closes a menu, does so and returns true (the rest of the gesture is
	 * then taken from the children).
	 */
	private boolean handleSwipe(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTracking = mShownMenu != null || mTouchMode != TOUCHMODE_NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (Math.abs(dx) < mTouchThreshold || Math.abs(dx) < Math.abs(dy)) {
				return false;
			}
			mTracking = false;
			View shownBefore = mShownMenu;
			if (mShownMenu == null) {
				boolean anywhere = mTouchMode == TOUCHMODE_FULLSCREEN;
				if (dx > 0 && (anywhere || mDownX <= mTouchMargin)) {
					showMenu();
				} else if (dx < 0 && (anywhere || mDownX >= getWidth() - mTouchMargin)) {
					showSecondaryMenu();
				}
			} else if ((mShownMenu == mMenu && dx < 0) || (mShownMenu == mSecondaryMenu && dx > 0)) {
				showContent();
			}
			return mShownMenu != shownBefore;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return false;
		default:
			return false;
		}
	}
}
