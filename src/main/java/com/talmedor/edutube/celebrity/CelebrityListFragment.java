/*
 * Shows celebrities as an expandable list, each group a celebrity and its children that
 * celebrity's lessons, with a search bar that filters by name. loadCelebrities reads the data on a
 * background AsyncTask, keeps the full list, and hands a filtered copy to the inner adapter.
 * Update broadcasts from AppManager arrive through MessageReceiver, which is registered only
 * between onStart and onStop; once both the celebrity update and the lesson update have reported,
 * the list reloads or a failure toast appears. Scrolling sends local broadcasts that hide or show
 * a footer.
 */
package com.talmedor.edutube.celebrity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonDetailsActivity;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.utils.DialogUtils;
import com.talmedor.edutube.utils.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CelebrityListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchBar.OnTextChangedListener, ExpandableListView.OnChildClickListener {
	private final static String DEBUG_TAG = "CelebrityListFragment";
	
	private TextView mSearchResultHint;
	private SearchBar mSearchBar;
	private ExpandableListView mExpandableListView;
	private CelebrityExpandableListAdapter mExpandableListAdapter;
	
	/**
	 * The load still running, if any; loadCelebrities cancels it before starting a new one so that
	 * only the newest result reaches the adapter.
	 */
	private AsyncTask<Void, Void,  List<CelebrityCellData>> mCurrentLoadingTask;
	
	/**
	 * Filter applied when loaded data arrives; the empty default matches every celebrity, because
	 * every string contains "".
	 */
	private String mKeyword = "";
	
	private List<CelebrityCellData> mCelebrityCellDataList;
	/**
	 * Category names keyed by lesson id, filled by the background load before the adapter is built
	 * and read by getChildView for each lesson row.
	 */
	private Map<Integer, String> mLessonCategoryMap;
	
	/**
	 * Pending flags for the two server updates; onContentsUpdate acts only when both are false.
	 */
	private boolean mIsGettingCelebrityData;
	private boolean mIsGettingLessonData;
	/**
	 * Set when either update reports failure; it stays set until the failure toast has been shown.
	 */
	private boolean mIsGetContentError;
	
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(DEBUG_TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");
		
		mIsGettingCelebrityData = false;
		mIsGettingLessonData = false;
		mIsGetContentError = false;
		
		mMessageReceiver = new MessageReceiver();
		// Only these actions reach MessageReceiver; any action not added here is never delivered
		// to it.
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CELEBRITY_DID_UPDATE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
            Log.d(DEBUG_TAG, "onCreateView");
            
            View view = inflater.inflate(R.layout.fragment_celeb_list, container, false);
        	
            mSearchResultHint = (TextView) view.findViewById(R.id.celebrity_list_no_result);
    		mSearchBar = (SearchBar) view.findViewById(R.id.search_bar);

    		mExpandableListView = (ExpandableListView) view.findViewById(R.id.celebrity_list_view);
    		mExpandableListView.setOnChildClickListener(this);
    		// Compares the first visible row with the previous event to work out direction and
    		// speed, and broadcasts footer hide or show messages.
    		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int previousFirstVisibleItem = 0;
				private long previousEventTime = 0 , currentTime = 0;
				private double speed = 0;
				private boolean mIsScrollingUp;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// No child views means nothing is laid out yet, so there is no position to
					// compare.
					if (view.getChildCount() == 0){
						return;
					}
					// Only a change in the first visible row counts as an event, so repeated
					// callbacks at the same row change no state.
					if (previousFirstVisibleItem != firstVisibleItem){
						currentTime = System.currentTimeMillis();
						// Speed is row changes per second since the last change: a change 250 ms
						// after the previous one gives 1/250*1000 = 4, which passes the 1.0
						// threshold below, while 2000 ms gives 0.5, which does not.
						speed = 1/ (double)(currentTime - previousEventTime) * 1000;
						if (firstVisibleItem > previousFirstVisibleItem){
							mIsScrollingUp = false;
						} else if (firstVisibleItem < previousFirstVisibleItem) {
							mIsScrollingUp = true;
						}
						
						// Scrolling down hides the footer, fast scrolling up shows it again.
						if( !mIsScrollingUp ){
							Intent intent = new Intent();                                                                           
			    			intent.setAction("com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER");
			                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
						if( mIsScrollingUp && speed > 1.0 ){
							Intent intent = new Intent();                                                                           
			    			intent.setAction("com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER");
			                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
						previousFirstVisibleItem = firstVisibleItem;
						previousEventTime = currentTime;
					}
				}
			});
    		
    		// A kept adapter is reattached because the list view is new each time the view is
    		// created, while the adapter outlives it on the fragment.
    		mSearchBar.setTextChangedListener(this);
    		if (mExpandableListAdapter != null) {
    			mExpandableListView.setAdapter(mExpandableListAdapter);
    		}
    		
    		// Reloads on every view creation, so data changed while the view was gone is picked
    		// up.
    		loadCelebrities();
                
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG, "onStart");
		// Registered here and removed in onStop, so update broadcasts sent while the fragment is
		// stopped are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
		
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
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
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
	public void onClick(View view) {
	}
	
	// ListView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onTextChanged(String s) {
		// The hint is hidden first and shown again by noSearchResult only when the new text
		// matches nothing.
		mSearchResultHint.setVisibility(View.INVISIBLE);
		// Filters the full loaded list, not what is on screen, so deleting characters brings back
		// matches. The typed text is not stored in mKeyword, so a reload after an update filters
		// by mKeyword.
		List<CelebrityCellData> filtedCelebritiesList = filterCelebrities(s);
		if (filtedCelebritiesList.size() == 0) { 
			noSearchResult(s);
		}
		// Before the first load finishes there is no adapter and the filtered list is dropped.
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.updateCellDataList(filtedCelebritiesList);
			mExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
	private void noSearchResult(String s) {
		// When searching for the non-exist celebrity name, show "no data" hint.
		String stringFormat = getResources().getString(R.string.CELEBRITY_NO_DATA);
		String hint = String.format(stringFormat, s);
		mSearchResultHint.setText(hint);
		mSearchResultHint.setVisibility(View.VISIBLE);
		// Called on each text change that yields no match, so typing "xyz" letter by letter can
		// record "x", "xy" and "xyz" if none of them match.
		AppManager.getInstance(getActivity()).recordCelebritySearch(s);
	}

	/**
	 * Only takes effect at the next load's onPostExecute; the list on screen is not refiltered
	 * here.
	 */
	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}
	
	/**
	 * Case-insensitive substring match using English lowercasing, keeping loaded order: "ann"
	 * matches "Joanna". A null full list gives an empty result.
	 */
	private List<CelebrityCellData> filterCelebrities(String s) {
		List<CelebrityCellData> filteredList = new ArrayList<CelebrityCellData>();
		if (mCelebrityCellDataList != null) {
			for (CelebrityCellData ccd : mCelebrityCellDataList) {
				String celebrityNameLowerCase = ccd.getCelebrity().getCelebrityName().toLowerCase(Locale.ENGLISH);
				String searchStringLowerCase = s.toLowerCase(Locale.ENGLISH);
				if (celebrityNameLowerCase.contains(searchStringLowerCase)) {
					filteredList.add(ccd);
				}
			}
		}
		return filteredList;
	}
	
	/**
	 * Marks both updates pending and clears the error, so onContentsUpdate waits for both the
	 * celebrity and the lesson callback.
	 */
	private void updateContentsFromServer() {
		// Should also sync lessons.
		AppManager.getInstance(getActivity()).getUpdatedCelebritiesFromServer();
        AppManager.getInstance(getActivity()).getUpdatedLessonsFromServer();
        mIsGettingCelebrityData = true;
        mIsGettingLessonData = true;
        mIsGetContentError = false;
	}
	
	private void onCelebrityUpdate(boolean success, ApiError error) {
		// Each callback adds its own failure to the error flag before checking whether the other
		// update is still pending.
		mIsGetContentError |= !success;
		// Clearing this flag lets the later of the two callbacks complete the round.
		mIsGettingCelebrityData = false;
		onContentsUpdate();
	}
	
	private void onLessonUpdate(boolean success, ApiError error) {
		mIsGetContentError |= !success;
		mIsGettingLessonData = false;
		onContentsUpdate();
	}
	
	private void onContentsUpdate() {
		// Example: the celebrity update fails and the lesson update succeeds; whichever arrives
		// second finds both flags cleared, sees the error, shows the toast and skips the reload.
		if (!mIsGettingLessonData && !mIsGettingCelebrityData) {
			if (mIsGetContentError) {
				DialogUtils.showToastMessage(getActivity(), R.string.CELEBRITY_UPDATE_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
				// Reset so the next round starts without the old failure.
				mIsGetContentError = false;
			} else {
				loadCelebrities();
			}
		}
	}
	
	private void loadCelebrities() {
		// cancel(true) makes AsyncTask skip onPostExecute for the older task, so a stale list
		// cannot overwrite a newer one.
		if (mCurrentLoadingTask != null) {
			mCurrentLoadingTask.cancel(true);
		}
		
		AsyncTask<Void, Void, List<CelebrityCellData>> loadingTask = new AsyncTask<Void, Void, List<CelebrityCellData>>() {
			
			@Override
			protected List<CelebrityCellData> doInBackground(Void... arg0) {
				// Runs off the main thread; the map is stored on the fragment before the result is
				// posted, so getChildView can find it once the adapter exists.
				mLessonCategoryMap = AppManager.getInstance(getActivity()).getLessonCategoryMap();
				
				int currentUserId = AppManager.getInstance(getActivity()).getCurrentUser().getUserId();
				return AppManager.getInstance(getActivity()).loadAllCelebrityCellData(currentUserId);
			}
			
			@Override
			protected void onPostExecute(List<CelebrityCellData> resultList) {
				super.onPostExecute(resultList);
				mCelebrityCellDataList = resultList;
				// The whole result is kept and then filtered by mKeyword, so later searches can
				// work on the full set.
				List<CelebrityCellData> listData = filterCelebrities(mKeyword);
				if (mExpandableListAdapter == null) {
					// The first load creates the adapter; later loads replace its contents, and
					// updateCellDataList refreshes the list itself.
					mExpandableListAdapter = new CelebrityExpandableListAdapter(listData);
					mExpandableListView.setAdapter(mExpandableListAdapter);
				} else {
					mExpandableListAdapter.updateCellDataList(listData);
				}
			}
		};
		
		loadingTask.execute();
		mCurrentLoadingTask = loadingTask;
	}
	
	private void showCelebrityDetails(int celebrityId) {
		Intent intent = new Intent(getActivity(), CelebrityDetailsActivity.class);
		intent.putExtra("intentCelebrityId", celebrityId);
		startActivity(intent);
	}
	
	private void showLessonDetails(Lesson lesson) {
		Intent intent = new Intent(getActivity(), LessonDetailsActivity.class);
		intent.putExtra("intentLesson", lesson);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	// ExpandableListView.OnChildClickListener
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Positions refer to the adapter's filtered list, not the full loaded list.
		showLessonDetails(mExpandableListAdapter.getChild(groupPosition, childPosition));
		
		// Returning false leaves the click unhandled, so the list's default child click handling
		// still runs.
		return false;
	}
	
	/**
	 * Groups are CelebrityCellData entries and children are each entry's lesson list, so the child
	 * count comes from the lesson list size.
	 */
	private class CelebrityExpandableListAdapter extends BaseExpandableListAdapter
	{
		// Sub class for ExpandableListAdapter to show celebrity and his/her lessons.
		
		public List<CelebrityCellData> mListData;
		
		public CelebrityExpandableListAdapter(List<CelebrityCellData> list) {
			// Copies the list so that later clear and addAll calls in updateCellDataList never
			// change the list it was given.
			mListData = new ArrayList<>(list);
		}
		
		/**
		 * Replaces the contents in place and notifies the view; passing an empty list shows no
		 * groups.
		 */
		public void updateCellDataList(List<CelebrityCellData> list) {
			mListData.clear();
			mListData.addAll(list);	
			notifyDataSetChanged();
		}
		
		@Override
		public int getGroupCount() {
			return mListData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mListData.get(groupPosition).getLessonList().size();
		}

		@Override
		public CelebrityCellData getGroup(int groupPosition) {
			return mListData.get(groupPosition);
		}

		@Override
		public Lesson getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getLessonList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions and hasStableIds returns false, so ids change whenever
			// filtering moves groups.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids come from the lesson itself, unlike group ids.
			return getChild(groupPosition, childPosition).getLessonId();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Header views are reused; every field and the click listener is reset below so
			// nothing carries over from the celebrity shown before.
			if (convertView == null) {
				convertView = new CelebrityHeaderView(parent.getContext());
			}
			
			CelebrityCellData cellData = getGroup(groupPosition);
			final Celebrity celebrity = cellData.getCelebrity();
			
			CelebrityHeaderView headerView = (CelebrityHeaderView) convertView;
			headerView.setTutor(AppManager.getInstance(getActivity()).getLocalizedString(celebrity.getCelebrityName()));
			headerView.setTutorDescription(AppManager.getInstance(getActivity()).getLocalizedString(celebrity.getIntroduction()));
			headerView.loadTutorThumbImage(celebrity.getCelebrityId(), true);
			headerView.loadCoverImage(celebrity.getCelebrityId(), true);
			// The listener captures this group's celebrity and replaces the one set when the view
			// last showed another group.
			headerView.setOnThumbClicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showCelebrityDetails(celebrity.getCelebrityId());
				}
			});
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused the same way as headers; CelebrityRow setters skip null values.
				convertView = new CelebrityRow(getActivity());
			}
			
			Lesson lesson = getChild(groupPosition, childPosition);
			CelebrityRow row = (CelebrityRow) convertView;
			row.setTitle(AppManager.getInstance(getActivity()).getLocalizedString(lesson.getTitle()));
			row.setDuration(lesson.getFormattedTotalDuration(getActivity()));
			row.loadVideoThumbImage(lesson.getLessonId(), true);
			
			// Lessons are looked up by lesson id in the map loaded with the list.
			String categoryName = mLessonCategoryMap.get(lesson.getLessonId());
			categoryName = AppManager.getInstance(getActivity()).getLocalizedString(categoryName);
			row.setCategoryName(categoryName);
			
			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	private class MessageReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matching ignores case; user sync, progress and purchase actions fall into empty
            // branches and change nothing.
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
            	
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CELEBRITY_DID_UPDATE")) {
            	// A missing "success" extra reads as false and is counted as a failure in
            	// onCelebrityUpdate.
            	boolean success = intent.getBooleanExtra("success", false);
            	ApiError error = intent.getParcelableExtra("error");
            	onCelebrityUpdate(success, error);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE")) {
            	boolean success = intent.getBooleanExtra("success", false);
            	ApiError error = intent.getParcelableExtra("error");
            	onLessonUpdate(success, error);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE")) {
            	
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE")) {
            	
            }
		}
	}
}
