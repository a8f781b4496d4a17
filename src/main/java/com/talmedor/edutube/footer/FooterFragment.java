/*
 * Shows a four-button footer bar and reports which button was tapped to its host activity, which
 * must implement FooterFragmentListener. onAttach keeps the activity as the listener, and
 * onCreateView inflates the layout and sends all four buttons' clicks to onClick, which turns the
 * view id into one of the TAG_ constants. The host highlights a button through selectButton, which
 * must run after onCreateView because that is where the button fields are set.
 */
package com.talmedor.edutube.footer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talmedor.edutube.R;

public class FooterFragment extends Fragment implements View.OnClickListener {
	public static final String DEBUG_TAG = FooterFragment.class.getSimpleName();
	/**
	 * Values passed to onFooterButtonClicked and accepted by selectButton; TAG_UNKNOWN reaches the
	 * listener when a clicked view's id matches none of the four buttons.
	 */
	public static final int TAG_UNKNOWN = 0;
	public static final int TAG_CATEGORY = 1;
	public static final int TAG_LESSONS = 2;
	public static final int TAG_CELEBS = 3;
	public static final int TAG_SHOP = 4;

	public interface FooterFragmentListener {
		public void onFooterButtonClicked(int type);
	}

	public FooterFragmentListener mListener;
	private ImageButton mCategoryButton;
	private ImageButton mLessonsButton;
	private ImageButton mCelebsButton;
	private ImageButton mShopButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time lets onClick call mListener without a null or type check.
		if (!(activity instanceof FooterFragmentListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet FooterFragmentListener");
		}
		mListener = (FooterFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View footerView = inflater.inflate(R.layout.fragment_footer, container,
				false);

		mCategoryButton = (ImageButton) footerView
				.findViewById(R.id.footer_category_button);
		mLessonsButton = (ImageButton) footerView
				.findViewById(R.id.footer_lessons_button);
		mCelebsButton = (ImageButton) footerView
				.findViewById(R.id.footer_celebs_button);
		mShopButton = (ImageButton) footerView
				.findViewById(R.id.footer_shop_button);

		mCategoryButton.setOnClickListener(this);
		mLessonsButton.setOnClickListener(this);
		mCelebsButton.setOnClickListener(this);
		mShopButton.setOnClickListener(this);
		return footerView;
	}

	private void disselectAllButtons() {
		mCategoryButton.setSelected(false);
		mLessonsButton.setSelected(false);
		mCelebsButton.setSelected(false);
		mShopButton.setSelected(false);
	}

	public void selectButton(int footerTag) {
		// Clearing first keeps at most one button selected; a tag with no case, such as
		// TAG_UNKNOWN, leaves all four cleared.
		disselectAllButtons();
		switch (footerTag) {
		case TAG_CATEGORY:
			mCategoryButton.setSelected(true);
			break;
		case TAG_LESSONS:
			mLessonsButton.setSelected(true);
			break;
		case TAG_CELEBS:
			mCelebsButton.setSelected(true);
			break;
		case TAG_SHOP:
			mShopButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// An id outside the four buttons keeps TAG_UNKNOWN and is still forwarded, so the listener
		// must accept it.
		int tag = TAG_UNKNOWN;
		switch (v.getId()) {
		case R.id.footer_category_button:
			tag = TAG_CATEGORY;
			break;
		case R.id.footer_lessons_button:
			tag = TAG_LESSONS;
			break;
		case R.id.footer_celebs_button:
			tag = TAG_CELEBS;
			break;
		case R.id.footer_shop_button:
			tag = TAG_SHOP;
			break;
		}
		mListener.onFooterButtonClicked(tag);
	}
}
