/*
 * Runs a header bar with a title button, a dropdown triangle, three configurable image buttons and
 * two count badges, and forwards taps to the host activity as integer tags. The host configures
 * each image button through setLeftButton, setRightButton and setRight2ndButton, which store the
 * tag on the view and pick its icon. onClick later reads that same tag back and passes it to the
 * OnButtonClickListener. Tapping the title turns the triangle up, and setHeaderTitle or
 * resetHeaderTitleOptions turns it back down. Touch handling only darkens image buttons while they
 * are pressed and leaves click delivery to onClick. Every setter works on views made in
 * onCreateView, so the view must exist first.
 */
package com.talmedor.edutube.header;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.PreferenceUtils;

/**
 * Fragment acting as the header of an Activity.
 * 
 * Along with the HeaderMenuFragment, this fragment implements a custom drop
 * down menu.
 * 
 */
public class HeaderFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private static final String DEBUG_TAG = "HeaderFragment";

	public interface OnButtonClickListener {
		public void onHeaderButtonClick(int buttonTag);
	}

	private PopupMenu mLessonMenu;

	/**
	 * Each tag is both the key that getImageResId maps to an icon and the value onClick hands to
	 * the listener; TAG_UNDEFINED instead hides a button.
	 */
	public static final int TAG_TITLE = 1001;
	public static final int TAG_SAVE = 501;
	public static final int TAG_UNDEFINED = 0;
	public static final int TAG_BACK = 1;
	public static final int TAG_MENU = 2;
	public static final int TAG_EDIT_PROFILE = 3;
	public static final int TAG_FRIENDS = 4;
	public static final int TAG_FRIEND_PROFILE = 5;
	public static final int TAG_ADD_FRIEND = 6;
	public static final int TAG_CANCEL_FRIEND_REQUEST = 7;
	public static final int TAG_REMOVE_FRIEND = 8;
	public static final int TAG_FOLLOW = 9;
	public static final int TAG_UNFOLLOW = 10;
	public static final int TAG_SUBMIT = 11;
	public static final int TAG_SHARE = 12;
	public static final int TAG_PREVIOUS = 13;
	public static final int TAG_NEXT = 14;
	public static final int TAG_CLOSE = 15;
	public static final int TAG_MESSAGE = 16;

	private OnButtonClickListener mListener;
	private Button mTitleButton;
	private ImageView mTriangleImageView;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private ImageButton mRight2ndButton;

	/**
	 * Count bubbles for the left and right buttons, shown or hidden by setLeftBadgeCount and
	 * setRightBadgeCount.
	 */
	private TextView mLeftBadge;
	private TextView mRightBadge;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(DEBUG_TAG, "onAttach");

		// Throwing at attach time lets every later callback use mListener directly.
		if (!(activity instanceof OnButtonClickListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnButtonClickListener");
		}
		mListener = (OnButtonClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(DEBUG_TAG, "onCreateView");
		View headerView = inflater.inflate(R.layout.fragment_header, container,
				false);
		mTitleButton = (Button) headerView.findViewById(R.id.header_button_title);
		// The title carries its tag from creation, while the three image buttons get theirs only
		// through updateButtonWithTag; onClick unboxes the tag, so a button must have one before
		// it can be clicked.
		mTitleButton.setTag(TAG_TITLE);
		mTitleButton.setOnClickListener(this);

		mTriangleImageView = (ImageView) headerView
				.findViewById(R.id.header_image_triangle);
		mLeftButton = (ImageButton) headerView
				.findViewById(R.id.header_button_left);
		mLeftButton.setOnClickListener(this);

		mRightButton = (ImageButton) headerView
				.findViewById(R.id.header_button_right);
		mRightButton.setOnClickListener(this);
		
		mRight2ndButton = (ImageButton) headerView
				.findViewById(R.id.header_button_right_2nd);
		mRight2ndButton.setOnClickListener(this);
		mLeftBadge = (TextView) headerView
				.findViewById(R.id.header_notif_count_left);
		mRightBadge = (TextView) headerView
				.findViewById(R.id.header_notif_count_right);

		// All four views share this fragment as touch listener, but onTouch only acts on the
		// ImageButtons.
		mTitleButton.setOnTouchListener(this);
		mLeftButton.setOnTouchListener(this);
		mRightButton.setOnTouchListener(this);
		mRight2ndButton.setOnTouchListener(this);

		return headerView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(DEBUG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(DEBUG_TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(DEBUG_TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(DEBUG_TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(DEBUG_TAG, "onDetach");
	}

	@Override
	public void onClick(View v) {
		// The Integer cast needs a tag on the view, and its value is the one last passed to a
		// setter; for example, setRightButton(TAG_SHARE) makes this 12.
		int buttonTag = (Integer) v.getTag();
		switch (buttonTag) {
		case TAG_BACK:
		case TAG_MENU:
		case TAG_EDIT_PROFILE:
		case TAG_FRIENDS:
		case TAG_FRIEND_PROFILE:
		case TAG_ADD_FRIEND:
		case TAG_CANCEL_FRIEND_REQUEST:
		case TAG_REMOVE_FRIEND:
		case TAG_FOLLOW:
		case TAG_UNFOLLOW:
		case TAG_SUBMIT:
		case TAG_SHARE:
		case TAG_PREVIOUS:
		case TAG_NEXT:
		case TAG_CLOSE:
		case TAG_MESSAGE:
		case TAG_SAVE:
			mListener.onHeaderButtonClick(buttonTag);
			break;
		case TAG_TITLE:
			// The triangle points up to show the menu is open before the host reacts;
			// setHeaderTitle or resetHeaderTitleOptions brings back the downward icon.
			mTriangleImageView.setImageResource(R.drawable.header_icon_triangle_up);
			mListener.onHeaderButtonClick(buttonTag);
			break;
		default:
			// Tags with no case are logged and dropped, so the listener never sees them.
			Log.d(DEBUG_TAG, "### Unknown button tag: " + buttonTag);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ImageButtons, being ImageViews, are tinted, so the title Button skips this. The
		// tint goes on the drawable itself and is removed on ACTION_UP or ACTION_CANCEL.
		if (v instanceof ImageView) {
			ImageView imageView = (ImageView) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// SRC_ATOP draws the filter colour only over the icon's own pixels, so the
				// transparent areas stay clear.
				imageView.getDrawable().setColorFilter(
						Color.parseColor("#88222222"), PorterDuff.Mode.SRC_ATOP);
				imageView.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
			}
		}
		// Returning false leaves the event unconsumed, so the pressed state and the click still
		// reach onClick.
		return false;
	}

	public void setHeaderTitle(String text) {
		mTitleButton.setText(text);
		// Changing the title also puts the triangle back to its closed icon.
		resetHeaderTitleOptions();
	}

	/**
	 * Shows/hides the dropdown triangle of the header
	 * 
	 * @param shouldShowOptions
	 *            true if you want to show the options, false otherwise
	 */
	public void showHeaderTitleOptions(boolean shouldShowOptions) {
		mTriangleImageView.setVisibility(shouldShowOptions ? View.VISIBLE
				: View.GONE);
		// Disabling the title button while the triangle is hidden stops title taps, so TAG_TITLE
		// only reaches the listener while options are shown.
		mTitleButton.setEnabled(shouldShowOptions);
	}

	/**
	 * Resets any customized images for header title
	 */
	public void resetHeaderTitleOptions() {
		mTriangleImageView
				.setImageResource(R.drawable.header_icon_triangle);
	}

	public void setLeftButton(int buttonTag) {
		updateButtonWithTag(mLeftButton, buttonTag);
	}

	public void setLeftBadgeCount(int count) {
		// Zero or negative hides the badge; 1 to 99 show the number, and larger counts are capped,
		// so 150 shows "99+".
		if (count <= 0) {
			mLeftBadge.setVisibility(View.GONE);
		} else {
			String countStr =  (count <= 99) ? String.valueOf(count) : "99+";
			mLeftBadge.setText(countStr);
			mLeftBadge.setVisibility(View.VISIBLE);
		}
	}

	public void setRightButton(int buttonTag) {
		updateButtonWithTag(mRightButton, buttonTag);
	}

	public void setRightBadgeCount(int count) {
		// Same rules as the left badge: 7 shows "7" and 0 hides it.
		if (count <= 0) {
			mRightBadge.setVisibility(View.GONE);
		} else {
			String countStr =  (count <= 99) ? String.valueOf(count) : "99+";
			mRightBadge.setText(countStr);
			mRightBadge.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRight2ndButton(int buttonTag) {
		updateButtonWithTag(mRight2ndButton, buttonTag);
	}
	
	public void setRight2ndBadgeCount(int count) {
	}

	private void updateLeftBadgePosition() {
	}

	private void updateRightBadgePosition() {
	}

	private void updateButtonWithTag(ImageButton button, int tag) {
		// INVISIBLE rather than GONE keeps the button's space, so the title and the other buttons
		// do not shift, and disabling it also blocks clicks.
		if (tag == TAG_UNDEFINED) {
			button.setEnabled(false);
			button.setVisibility(View.INVISIBLE);
		} else {
			int resId = getImageResId(tag);
			button.setEnabled(true);
			button.setImageResource(resId);
			// Storing the tag here is what lets onClick report this button's role to the listener.
			button.setTag(tag);
			button.setVisibility(View.VISIBLE);
		}
	}

	private String getTitleOfTag(int tag) {
		String titleStr = "";
		switch (tag) {
		case TAG_SAVE: {
			titleStr = PreferenceUtils.getInstance(getActivity())
					.getStringValue("HEADER_SAVE");
		}
			break;
		}
		return titleStr;
	}

	private int getImageResId(int tag) {
		// Starts at 0, which is returned for any tag without a case, such as TAG_TITLE or
		// TAG_UNDEFINED.
		int imgResId = 0;
		switch (tag) {
		case TAG_BACK:
			imgResId = R.drawable.header_icon_back;
			break;
		case TAG_MENU:
			imgResId = R.drawable.header_icon_menu;
			break;
		case TAG_PREVIOUS:
			imgResId = R.drawable.header_icon_previous;
			break;
		case TAG_NEXT:
			imgResId = R.drawable.header_icon_next;
			break;
		case TAG_EDIT_PROFILE:
			imgResId = R.drawable.header_icon_edit;
			break;
		case TAG_FRIENDS:
			imgResId = R.drawable.header_icon_user;
			break;
		case TAG_FRIEND_PROFILE:
			imgResId = R.drawable.header_icon_profile;
			break;
		case TAG_ADD_FRIEND:
			imgResId = R.drawable.header_icon_friend_add;
			break;
		case TAG_CANCEL_FRIEND_REQUEST:
			imgResId = R.drawable.header_icon_friend_cancel;
			break;
		case TAG_REMOVE_FRIEND:
			imgResId = R.drawable.header_icon_friend_remove;
			break;
		case TAG_FOLLOW:
			imgResId = R.drawable.header_icon_follow;
			break;
		case TAG_UNFOLLOW:
			imgResId = R.drawable.header_icon_unfollow;
			break;
		case TAG_SUBMIT:
			imgResId = R.drawable.header_icon_submit;
			break;
		case TAG_SHARE:
			imgResId = R.drawable.header_icon_share;
			break;
		case TAG_CLOSE:
			imgResId = R.drawable.header_icon_close;
			break;
		case TAG_MESSAGE:
			imgResId = R.drawable.header_icon_message;
			break;
		case TAG_SAVE:
			imgResId = R.drawable.header_icon_save;
			break;
		default:
			break;
		}
		return imgResId;
	}
}
