/*
 * Shows a dropdown list of HeaderMenuItem titles and reports the chosen item to the host activity
 * through OnMenuItemClickListener, or null when the user touches outside the list. The items
 * arrive as a parcelable list in the fragment arguments under INTENT_KEY_ITEMS; onCreate reads
 * them and onCreateView copies them into a list adapter. Item taps go through onItemClick and
 * touches on the root view go through onTouch, and both end at the same listener method.
 */
package com.talmedor.edutube.header;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.edutube.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private static final String DEBUG_TAG = "HeaderMenuFragment";

	public interface OnMenuItemClickListener {
		public void onHeaderMenuItemClick(HeaderMenuItem item);
	}

	public static final String INTENT_KEY_ITEMS = "intentItems";

	private ListView mListView;
	private OnMenuItemClickListener mListener;
	private HeaderMenuListAdapter mListAdapter;
	private List<HeaderMenuItem> mItemList;

	/**
	 * Adapter over a private copy of the items, so changes made after construction to the list
	 * passed in do not show.
	 */
	private class HeaderMenuListAdapter extends BaseAdapter {
		private List<HeaderMenuItem> mList;

		public HeaderMenuListAdapter(List<HeaderMenuItem> mItemList) {
			mList = new ArrayList<HeaderMenuItem>(mItemList);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public HeaderMenuItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// Only new rows are styled here; recycled rows already carry the background, height,
			// centring and colour, so they only need their text replaced.
			if (convertView == null) {
				textView = new TextView(parent.getContext());
				textView.setBackgroundColor(getResources().getColor(
						R.color.header_menu_bg));
				textView.setHeight(getResources().getDimensionPixelSize(
						R.dimen.header_menu_item_height));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(
						R.color.white));
				convertView = textView;
			}
			HeaderMenuItem item = getItem(position);
			textView = (TextView) convertView;
			textView.setText(item.getTitle());
			return convertView;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(DEBUG_TAG, "onAttach");

		// Throwing at attach time lets later callbacks use mListener directly.
		if (!(activity instanceof OnMenuItemClickListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnMenuItemClickListener");
		}
		mListener = (OnMenuItemClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");

		// Arguments must be set before the fragment is created and must hold the items under
		// INTENT_KEY_ITEMS; the list is read once and kept for onCreateView.
		mItemList = getArguments().getParcelableArrayList(INTENT_KEY_ITEMS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(DEBUG_TAG, "onCreateView");

		View menuView = inflater.inflate(R.layout.fragment_header_menu,
				container, false);
		menuView.setOnTouchListener(this);
		mListView = (ListView) menuView.findViewById(R.id.header_menu_list_view);
		mListView.setOnItemClickListener(this);
		mListAdapter = new HeaderMenuListAdapter(mItemList);
		mListView.setAdapter(mListAdapter);

		return menuView;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter by position, in the same order as the argument list.
		HeaderMenuItem item = (HeaderMenuItem) parent.getAdapter()
				.getItem(position);
		mListener.onHeaderMenuItemClick(item);
	}

	/**
	 * This listener is for when users touch anywhere outside the menu..
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(DEBUG_TAG, "onTouch");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Null stands for a touch that reached the root view rather than a list row, so the
			// listener has to handle a null item.
			mListener.onHeaderMenuItemClick(null);
		}
		return false;
	}
}
