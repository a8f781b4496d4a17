/*
 * Shows lessons read from the local database, filtered by list type (all lessons, the user's own,
 * or one celebrity's), with a search bar, pull to refresh and a purchase flow. onCreateView asks
 * AppManager for fresh server data and registers MessageReceiver, which turns update, sync and
 * purchase broadcasts into flag changes and calls to loadLessons. loadLessons runs an AsyncTask
 * that queries AppManager and hands the rows to the adapter, but only when neither a user-data
 * sync nor a lesson refresh is running. Purchases share mSelectedCellData, which is set on click
 * and read again when the purchase broadcast arrives. The scroll listener moves the search bar
 * with the first row, toggles pull to refresh and broadcasts footer show/hide messages.
 */
package com.talmedor.edutube.lesson;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebrityDetailsActivity;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.utils.DialogUtils;
import com.talmedor.edutube.utils.SearchBar;

import java.util.List;

/**
 * The adapter and its rows call back into this fragment through the three listener interfaces, so
 * clicks, purchases and filter results all land here.
 */
public class LessonListFragment extends Fragment implements LessonRow.LessonRowListener, AdapterView.OnItemClickListener, LessonRowAdapter.LessonRowAdapterListener {

    private static final String DEBUG_TAG = "LessonListFragment";

    /**
     * Argument keys read in onCreate; the celebrity id is read only when the type is CELEBRITY.
     */
    public static final String INTENT_KEY_TYPE = "intentType";
    public static final String INTENT_KEY_CELEBRITY_ID = "intentCelebrityId";

    /**
     * Chooses which AppManager query loadLessons runs; UNDEFINED runs none and hands a null list
     * to the adapter.
     */
    public enum Type {
        UNDEFINED,
        ALL_LESSONS,
        MY_LESSONS,
        CELEBRITY
    }

    public static final String SEARCH_PREFIX_CATEGORY = "Category: ";
    public static final String SEARCH_PREFIX_COURSE = "Course: ";
    public static final String SEARCH_PREFIX_LESSON = "Lesson: ";

    private IntentFilter mMessageFilter;
    private MessageReceiver mMessageReceiver;
    private ListView mListView;
    private SearchBar mSearchBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mLoadingIndicator;

    private TextView mSearchResultHint;

    private Type mListType;
    private LessonRowAdapter mListAdapter;
    /**
     * Latest loading task, kept so the next loadLessons can cancel it; a cancelled AsyncTask skips
     * onPostExecute, so an older result cannot overwrite a newer one.
     */
    private AsyncTask<Void, Void, List<LessonCellData>> mCurrentLoadingTask;
    private Celebrity mSelectedCelebrity;  // Only used if mListType is Type.CELEBRITY
    /**
     * Shared by row clicks, the purchase dialog and onPurchaseLessonCompleted, which reads it when
     * the purchase broadcast arrives.
     */
    private LessonCellData mSelectedCellData;  // For lesson purchase confirmation dialog

    private String mKeyword;
    /**
     * True between onStart and onStop; purchase result dialogs are shown only while it is set.
     */
    private boolean mVisible;
    /**
     * Set together by updateContentsFromServer or the APP_WILL_GET_UPDATE broadcast, and cleared
     * one at a time by the celebrity and lesson update broadcasts.
     */
    private boolean mIsGettingCelebrityData;
    private boolean mIsGettingLessonData;
    private boolean mIsGetContentError;
    private boolean mIsSearching;

    /**
     * Set the type of current list
     * @param listType
     */
    public void setListType(Type listType) {
        // Scrolls back to the first row after the header on every call, even when the type does
        // not change.
        if (mListView != null) {
            mListView.setSelectionAfterHeaderView();
        }
        if (mListType != listType) {
            mListType = listType;
            // Before onCreateView the adapter is null, so only the field is stored; onStart's
            // loadLessons then uses the new type.
            if (mListAdapter != null) {
                // list type have changed, re-load lessons depends on
                // last updated db but not the latest infos from server
                mListAdapter.setListType(listType);
                loadLessons();
            }
        }
    }

    /**
     * Reset keyword for search
     */
    public void resetKeyword() {
        if (mListAdapter != null) {
            mListAdapter.resetSearchKeyword();
        }
    }

    public void setKeyword(String keyword) {
        // A null or empty keyword is ignored, so this cannot clear a search; resetKeyword clears
        // the adapter's keyword instead.
        if (!BZUtils.isNullOrEmptyString(keyword)) {
            mKeyword = keyword;
            if (mListAdapter != null) {
                // keyword has changed, apply it to the adapter
                mListAdapter.setSearchKeyword(mKeyword);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        // The fragment must be created with arguments holding INTENT_KEY_TYPE, since
        // getArguments() is read without a null check.
        mListType = (Type)getArguments().getSerializable(INTENT_KEY_TYPE);
        if (mListType == Type.CELEBRITY) {
            // Get selected celebrity
            int celebrityId = getArguments().getInt(INTENT_KEY_CELEBRITY_ID);
            mSelectedCelebrity = DataManager.getInstance(getActivity()).getCelebrityById(celebrityId);
        }

        mIsGettingCelebrityData = false;
        mIsGettingLessonData = false;
        mIsGetContentError = false;
        mIsSearching = false;

        // The filter is only built here; registration happens in onCreateView and removal in
        // onDestroyView, so broadcasts arrive only while the view exists.
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CELEBRITY_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_APP_WILL_GET_UPDATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);

        // search if there is no result hint
        mSearchResultHint = (TextView) view.findViewById(R.id.lesson_list_no_search_result_hint);
        // fragment视图中的listview
        mListView = (ListView) view.findViewById(R.id.lesson_list_view);
        mSearchBar = (SearchBar) view.findViewById(R.id.lesson_list_search_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToShowBar);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.edutube_blue);
        mListView.setOnItemClickListener(this);
        // 添加listview对滑动的监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Per-listener scroll state: the last first-visible row, when it changed, the derived
            // speed and the last direction.
            private int previousFirstVisibleItem = 0;
            private long previousEventTime = 0;
            private double speed = 0;//滑动速度
            private boolean mIsScrollingUp;//是否向上滑动

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Detect the current scroll status
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (mListAdapter.getSearchBar() != null) {
                        EditText et = mListAdapter.getSearchBar().getEditText();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Guards the getChildAt(0) calls below, which would return null on an empty list.
                if (view.getChildCount() == 0) {
                    // No content view yet, just return
                    return;
                }


                // Detect scroll direction and speed
                if (previousFirstVisibleItem != firstVisibleItem) {
                    long currentTime = System.currentTimeMillis();
                    speed = ((double) 1 / (currentTime - previousEventTime)) * 1000;

                    if (firstVisibleItem > previousFirstVisibleItem) {
                        mIsScrollingUp = false;
                    } else if (firstVisibleItem < previousFirstVisibleItem) {
                        mIsScrollingUp = true;
                    }

                    // 发出隐藏footer的广播
                    if (mIsScrollingUp == false) {
                        Intent intent = new Intent();
                        // 设置混藏footer的broadcast的action为"com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER"
                        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    // 发出显示footer的广播
                    if (mIsScrollingUp == true && speed > 0.8) {
                        Intent intent = new Intent();
                        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    previousFirstVisibleItem = firstVisibleItem;
                    previousEventTime = currentTime;
                }

                // 更新搜索条的y轴坐标
                if (firstVisibleItem == 0) {
                    // the first item in listview
                    Log.v(DEBUG_TAG, "scrolling down" + view.getChildAt(0).getTop() + " " + firstVisibleItem);
                    mSearchBar.setY(view.getChildAt(0).getTop());
                    if (view.getChildAt(0).getTop() == 0) {
                        // if search bar reach the top, enable pull to refresh
                        mSwipeRefreshLayout.setEnabled(true);
                        // 发出显示footer的广播
                        Intent intent = new Intent();
                        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {
                        // otherwise disable pull to refresh
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }

            }
        });
        // mSwipeRefreshLayout设置下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // on pull to refresh, get updated contents from server
                mSwipeRefreshLayout.setRefreshing(true);
                // The spinner is stopped in onContentsUpdated when an update broadcast comes back.
                updateContentsFromServer();
            }
        });

        mLoadingIndicator = (ProgressBar) view.findViewById(R.id.lesson_list_loading_indicator);
        // A new adapter is built for each view, so keyword and type set earlier are reapplied
        // below and through loadLessons.
        mListAdapter = new LessonRowAdapter(this.getActivity());
        // LessonRowAdapterListener的方法回调由LessonRowAdapter调用
        mListAdapter.setLessonRowAdapterListener(this);
        // LessonRowListener的方法回调由LessonRow调用
        mListAdapter.setLessonRowListener(this);
        // fragment视图中的listview设置适配器
        mListView.setAdapter(mListAdapter);
        // 为mListAdapter设置搜索栏
        mListAdapter.prepareSearchBarView(mSearchBar);
        // Applies a keyword that was set before the adapter existed.
        if (!BZUtils.isNullOrEmptyString(mKeyword)) {
            // in case mKeyword is set before onCreateView. otherwise setKeyword do the job
            mListAdapter.setSearchKeyword(mKeyword);
        }
        // Registered before the server request so the completion broadcasts cannot be missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
        // Each view creation starts a server refresh, which also blocks loadLessons until the
        // lesson broadcast arrives.
        updateContentsFromServer();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
        //如果此时用户信息同步完毕,开始加载课程列表
        loadLessons();
        mVisible = true;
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
        // Cleared before the broadcast so purchase results arriving from now on show no dialog.
        mVisible = false;

        Intent intent = new Intent();
        intent.setAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onStop();

        Log.d(DEBUG_TAG, "listfragment onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");
        // Matches the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Log.v(DEBUG_TAG, "saveInstanceState != null");
        }
    }

    // AdapterView.OnItemClickListener interface method, triggered when a item in list view is clicked
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(DEBUG_TAG, "onItemClick: " + position);
        ((LessonRow) view).setPlayHighLighted(false);

        // The position indexes the adapter's current item list, so the item is the row actually
        // shown.
        mSelectedCellData = (LessonCellData) parent.getAdapter().getItem(position);
        showLessonDetails(mSelectedCellData);
    }

    /*
    All related togo to celebrity details view
     */
    @Override
    public void onCelebIconClicked(int celebrityId) {
        showCelebrityDetails(celebrityId);
    }

    //Lesson购买按钮点击后发出对话提示框
    @Override
    public void onLessonPurchaseButtonClicked(LessonCellData lessonCellData) {
        // mSelectedCellData is also used for lesson details using
        mSelectedCellData = lessonCellData;
        Lesson lesson = mSelectedCellData.getLesson();

        // Show confirm dialog
        // for purchase lesson
        String priceUnit = getString(R.string.LESSON_PRICE_UNIT);
        // The price is printed as an integer followed by the unit string, e.g. 30 becomes "30 "
        // plus the unit.
        String priceStr = String.format("%d %s", lesson.getPrice(), priceUnit);
        String messageFormat = getString(R.string.LESSON_CONFIRM_BUY);
        String message = String.format(messageFormat, AppManager.getInstance(getActivity()).getLocalizedString(lesson.getTitle()), priceStr);
        String yes = getString(R.string.COMMON_YES);
        String no = getString(R.string.COMMON_NO);

        // Free lessons skip the dialog and are purchased at once; for paid ones only the positive
        // button buys, and the negative button drops the selection.
        if(lesson.getPrice()!=0){
            //不是免费的课程才发出购买提示框
            DialogUtils.showDialog(LessonListFragment.this.getActivity(), null, message, yes, no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // positive means confirm
                        confirmPurchaseSelectedLesson();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // negative means cancel
                        mSelectedCellData = null;
                    }
                }
            });
        }else{
            //如果课程免费那么直接调用课程支付方法
            confirmPurchaseSelectedLesson();
        }
    }

    @Override
    public void onLessonThumbnailClicked(LessonCellData cellData) {
        mSelectedCellData = cellData;
        showLessonDetails(cellData);
    }

    /*
    onLessonFilteringStart and onLessonFilteringFinished both triggered by mListAdapter
     */
    @Override
    public void onLessonFilteringStart(String searchText) {

    }

    @Override
    public void onLessonFilteringFinished(String searchText, int numberOfDisplayingLessons) {
        // Hidden first so each filter pass starts clean; the hint is shown only for a non-empty
        // search with no results in the ALL_LESSONS or MY_LESSONS lists.
        mSearchResultHint.setVisibility(View.GONE);
        // isAdded guards getResources, which needs the fragment to be attached.
        if(!BZUtils.isNullOrEmptyString(searchText) && isAdded()){
            if (numberOfDisplayingLessons == 0) {
                String stringFormat;
                String hint;
                if(mListType == Type.ALL_LESSONS){
                    stringFormat = getResources().getString(R.string.LESSON_NO_DATA);
                    hint = String.format(stringFormat, searchText);
                    mSearchResultHint.setText(hint);
                    mSearchResultHint.setVisibility(View.VISIBLE);
                }else if(mListType == Type.MY_LESSONS){
                    stringFormat = getResources().getString(R.string.LESSON_NO_DATA_MY_LESSON);
                    hint = String.format(stringFormat, searchText);
                    mSearchResultHint.setText(hint);
                    mSearchResultHint.setVisibility(View.VISIBLE);
                }
                //if no result record all about it
                AppManager.getInstance(getActivity()).recordLessonSearch(searchText);
            }else{
                mSearchResultHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Private functions
     */

    private void updateContentsFromServer() {
        // api call to get all lessons and celebrity
        AppManager.getInstance(getActivity()).getUpdatedLessonsFromServer();
        mIsGettingCelebrityData = true;
        mIsGettingLessonData = true;
        mIsGetContentError = false;
    }

    private void onCelebrityUpdated(boolean success, ApiError error) {
        // Each result overwrites the shared error flag and clears only its own in-progress flag,
        // then runs onContentsUpdated.
        mIsGetContentError = !success;
        mIsGettingCelebrityData = false;
        onContentsUpdated();
    }

    private void onLessonUpdated(boolean success, ApiError error) {
        mIsGetContentError = !success;
        mIsGettingLessonData = false;
        onContentsUpdated();
    }

    // Do the following jobs after celebrity or lesson updated
    private void onContentsUpdated() {
        // Runs once per update broadcast, so twice per refresh; on the celebrity broadcast,
        // loadLessons still returns early if lessons are loading.
        DialogUtils.hideProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        if (mIsGetContentError) {
            // 获取课程列表失败时显示提示
            DialogUtils.showToastMessage(getActivity(), R.string.LESSON_UPDATE_FAIL, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // update database completed, load it from database
            //finish pull to show
            loadLessons();
        }
    }

    // Asynchronous
    private void loadLessons() {
        Log.v(DEBUG_TAG, "loadLessons()");

        // 每次更新课程列表前先根据两个状态判断是否可以加载
        // 1.用户资料是否正在同步，因为课程的购买情况影响课程列表的显示
        // 2.课程列表是否正在更新，
        // 两个条件同时满足时才会继续执行课程列表的更新操作
        boolean isSyncingUserData = AppManager.getInstance(getActivity()).isSyncingUserData;
        // Purchase state from the user sync changes what the list shows, and a running refresh
        // would give stale rows, so either one postpones the load.
        if (isSyncingUserData || mIsGettingLessonData) {
            return;
        }

        // 将更新课程列表置于异步操作
        if (mCurrentLoadingTask != null) {
            mCurrentLoadingTask.cancel(true);
        }

        AsyncTask<Void, Void, List<LessonCellData>> loadingTask = new AsyncTask<Void, Void, List<LessonCellData>>() {
            @Override
            protected List<LessonCellData> doInBackground(Void... params) {

                List<LessonCellData> loadedList = null;
                // mListType 〉=》 查询范围
                switch (mListType) {
                    case ALL_LESSONS:
                        loadedList = AppManager.getInstance(getActivity()).loadAllLessonCellData();
                        break;
                    case MY_LESSONS:
                        loadedList = AppManager.getInstance(getActivity()).loadMyLessonCellData();
                        break;
                    case CELEBRITY:
                        // For CELEBRITY the celebrity looked up in onCreate must be non-null here.
                        loadedList = AppManager.getInstance(getActivity()).loadLessonCellDataByCelebrityId(mSelectedCelebrity.getCelebrityId());
                        break;
                    default: // Undefined
                        break;
                }

                return loadedList;
            }

            @Override
            protected void onPostExecute(List<LessonCellData> resultList) {
                // update date list
                mListAdapter.updateRawCellDataList(resultList);
            }
        };
        loadingTask.execute();
        mCurrentLoadingTask = loadingTask;

    }

    private void showLessonDetails(LessonCellData lessonCellData) {
        Intent intent = new Intent(getActivity(), LessonDetailsActivity.class);
        intent.putExtra("intentCellData", lessonCellData);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void showCelebrityDetails(int celebrityId) {
        Intent intent = new Intent(getActivity(), CelebrityDetailsActivity.class);
        // The extra key equals the value of INTENT_KEY_CELEBRITY_ID.
        intent.putExtra("intentCelebrityId", celebrityId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Confirm purchase selected lesson
     */
    private void confirmPurchaseSelectedLesson() {
        // The progress dialog stays up until onPurchaseLessonCompleted hides it when the purchase
        // broadcast arrives.
        DialogUtils.showProgressDialog(getActivity(), null);
        AppManager.getInstance(getActivity()).purchaseLesson(mSelectedCellData.getLesson().getLessonId());
    }

    /**
     * Purchase lesson completed
     *
     * @param success
     * @param error
     */
    private void onPurchaseLessonCompleted(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();
        if (!success) {
            // purchase failed
            if (mVisible) {
                // show message dialog
                String title = getString(R.string.LESSON_TITLE);
                String messageFormat = getString(R.string.LESSON_PURCHASE_FAIL);
                // Falls back to a generic message when the broadcast carried no error.
                String errorMessage = error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
                String message = String.format(messageFormat, errorMessage);
                String confirm = getString(R.string.COMMON_CONFIRM);
                DialogUtils.showConfirmDialog(LessonListFragment.this.getActivity(), null, message, confirm, null);
            }

            // Error code 15001 is handled as the lesson being already owned, so the row is marked
            // purchased despite the failure.
            if(error!= null && error.getCode() == 15001) {
                // lesson has bought, just reload
                mSelectedCellData.setPurchased(true);
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            if (mVisible) {
                // Purchase success, we should also show success message
                String title = getString(R.string.LESSON_TITLE);
                // Free lessons get a different success message from paid ones.
                String message = mSelectedCellData.getLesson().getPrice()==0 ? getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE) :  getString(R.string.LESSON_TRANSACTION_SUCCESS);
                String confirm = getString(R.string.COMMON_CONFIRM);
                DialogUtils.showConfirmDialog(LessonListFragment.this.getActivity(), null, message, confirm, null);

            }

            // buy success, update local data
            mSelectedCellData.setPurchased(true);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void onLessonProgressUpdated(LessonProgress lessonProgress) {
    }

    private void hideLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideListView() {
        mListView.setVisibility(View.GONE);
    }

    private void showListView() {
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches local broadcasts by action, compared ignoring case; LocalBroadcastManager
     * delivers them on the main thread, so the handlers may touch views.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                // user data did sync
                loadLessons();
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CELEBRITY_DID_UPDATE")) {
                // celebrity did update
                boolean success = intent.getBooleanExtra("success", false);
                // Each result broadcast carries a "success" flag, defaulting to false when absent,
                // and an optional ApiError.
                ApiError error = (ApiError) intent.getParcelableExtra("error");
                onCelebrityUpdated(success, error);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE")) {
                // lesson did update
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = (ApiError) intent.getParcelableExtra("error");
                onLessonUpdated(success, error);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE")) {
                // purchase lesson did complete
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = (ApiError) intent.getParcelableExtra("error");
                onPurchaseLessonCompleted(success, error);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE")) {
                // lesson progress did update
                LessonProgress lessonProgress = (LessonProgress) intent.getParcelableExtra("dataObject");
                onLessonProgressUpdated(lessonProgress);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE")) {
                // purchase course did complete
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = (ApiError) intent.getParcelableExtra("error");
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_APP_WILL_GET_UPDATE")) {
                // app will get update from server
                mIsGettingCelebrityData = true;
                mIsGettingLessonData = true;
                mIsGetContentError = false;
            }
        }
    }
}
