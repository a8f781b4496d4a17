/*
 * Shows the current user's friend requests in one list: pending requests first, history after.
 * onFriendRequestUpdated fetches from AppManager off the UI thread and then either replaces both
 * lists or appends to the history, as mReloadType decides. It then hides the progress bar,
 * refreshes the adapter and marks friend requests read. The inner adapter merges the two lists by
 * position and labels rows through getActionString. mReloadType is read again in each task step,
 * so it should stay fixed while a load runs.
 */
package com.talmedor.edutube.notification;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.UserFriendRequest;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendRequestView extends RelativeLayout {

    public static final String DEBUG_TAG = FriendRequestView.class.getSimpleName();
    public static final int RELOAD_TYPE_FULL = 1;
    public static final int RELOAD_TYPE_APPEND = 2;

    /**
     * Only stored by this class; it starts false in setupView.
     */
    private boolean mFirstLoaded;
    private List<UserFriendRequest> mHistoryFriendRequests;
    private boolean mHasMoreRecords;
    private List<UserFriendRequest> mPendingFriendRequests;
    private FriendRequestRow.FriendRequestRowListener mListener;
    /**
     * Holds RELOAD_TYPE_FULL or RELOAD_TYPE_APPEND. Other values leave the lists as they are,
     * though the indicator is still hidden and requests are still marked read.
     */
    private int mReloadType;
    /**
     * Captured at construction. getRequestType uses it to decide which side of each request this
     * user is on.
     */
    private int mCurrentUserId;

    private ListView mListView;
    private FriendRequestAdapter mAdapter;

    private ProgressBar mProgressBar;

    public FriendRequestView(Context context) {
        this(context, null);
    }

    public FriendRequestView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FriendRequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    public void setFirstLoaded(boolean firstLoaded) {
        mFirstLoaded = firstLoaded;
    }

    public FriendRequestRow.FriendRequestRowListener getListener() {
        return mListener;
    }

    public void setListener(FriendRequestRow.FriendRequestRowListener mListener) {
        this.mListener = mListener;
    }

    public int getReloadType() {
        return mReloadType;
    }

    public void setReloadType(int reloadType) {
        mReloadType = reloadType;
    }

    public void setHasMoreRecords(boolean more) {
        mHasMoreRecords = more;
    }

    public List<UserFriendRequest> getPendingFriendRequests() {
        return mPendingFriendRequests;
    }

    public void setPendingFriendRequests(List<UserFriendRequest> requests) {
        mPendingFriendRequests = requests;
    }

    public List<UserFriendRequest> getHistoryFriendRequests() {
        return mHistoryFriendRequests;
    }

    public void setHistoryFriendRequests(List<UserFriendRequest> requests) {
        this.mHistoryFriendRequests = requests;
    }

    /**
     * Inflates the layout and binds its views. Both lists start empty, so the list shows no rows
     * until a load completes. It needs AppManager to already have a current user.
     */
    private void setupView(){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_friend_request, this, true);
        mListView = (ListView)findViewById(R.id.friend_request_list_view);
        mProgressBar = (ProgressBar)findViewById(R.id.friend_request_progress_bar);

        mHistoryFriendRequests = new ArrayList<UserFriendRequest>();
        mPendingFriendRequests = new ArrayList<UserFriendRequest>();
        mFirstLoaded = false;
        mCurrentUserId = AppManager.getInstance(getContext()).getCurrentUser().getUserId();

        // Create adapter
        mAdapter = new FriendRequestAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void showLoadingIndicator() {
        mProgressBar.setVisibility(VISIBLE);
    }

    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(GONE);
    }

    public void onFriendRequestUpdated(final boolean result) {

        // The worker step writes only the task's own lists. The view's lists change only in
        // onPostExecute on the UI thread, while the adapter also reads them there.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Start empty so that a failed append adds nothing.
            List<UserFriendRequest> pendingRequestList = new ArrayList<UserFriendRequest>();
            List<UserFriendRequest> historyRequestList = new ArrayList<UserFriendRequest>();

            @Override
            protected Void doInBackground(Void... voids) {

                // Setup according to reload type
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        pendingRequestList = AppManager.getInstance(getContext()).getUserPendingFriendRequests();
                        // A zero request id and an empty update time request the first batch. The
                        // append path supplies real values in those slots.
                        historyRequestList = AppManager.getInstance(getContext()).getUserFriendRequestHistories(0, "", 0, "", 20);
                        break;
                    case RELOAD_TYPE_APPEND:
                        // Needs a non-empty history, since the cursor is the element at size - 1.
                        // When the result is false, nothing is fetched.
                        if (result) {
                            // Continue after the last history record already shown
                            UserFriendRequest lastRequest = mHistoryFriendRequests.get(mHistoryFriendRequests.size() - 1);
                            // For example, if the last history row has request id 57, that id and
                            // its update time are passed, so the next batch continues after that
                            // row.
                            historyRequestList = AppManager.getInstance(getContext()).getUserFriendRequestHistories(0, "", lastRequest.getRequestId(), lastRequest.getUpdateTime(), 20);
                        }
                        break;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Setup with data according to reload type
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        // A full reload adopts the fetched list objects directly rather than
                        // copying them.
                        mPendingFriendRequests = pendingRequestList;
                        mHistoryFriendRequests = historyRequestList;
                        break;
                    case RELOAD_TYPE_APPEND:
                        if (result) {
                            // Grows the existing history in place, keeping older rows before newer
                            // ones.
                            mHistoryFriendRequests.addAll(historyRequestList);
                        }
                        else {
                            // Prompt error message instead
                            DialogUtils.showToastMessage((Activity) getContext(), getContext().getString(R.string.NOTIFICATION_FRIEND_REQUEST_LOADING_ERROR), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                        break;
                }

                // Hide loading indicator
                hideLoadingIndicator();

                // Refresh list view
                mAdapter.notifyDataSetChanged();

                // Runs even when an append failed and only the toast was shown.
                AppManager.getInstance(getContext()).setFriendRequestsAllRead();
            }
        };

        // Becomes visible before the task starts, and onPostExecute hides it.
        showLoadingIndicator();
        task.execute();
    }


    /**
     * Picks a localized format string by request type and fills it with the other user's name. An
     * unknown type returns an empty string. The user-sent and friend-sent cases use the same
     * format: the first puts "You" then the name, and the second puts the name then "you"
     * lowercased with the US locale.
     */
    private String getActionString(int requestType, String otherUserName) {
        String actionString = "";

        switch (requestType) {

            case UserFriendRequest.TYPE_USER_SENT:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_SENT),
                        getResources().getString(R.string.NOTIFICATION_REQUEST_YOU), otherUserName);
                break;

            case UserFriendRequest.TYPE_USER_ACCEPTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_NOW_FRIENDS), otherUserName);
                break;

            case UserFriendRequest.TYPE_USER_REJECTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_REJECT_INVITATION), otherUserName);
                break;

            case UserFriendRequest.TYPE_FRIEND_SENT:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_SENT),
                        otherUserName, getResources().getString(R.string.NOTIFICATION_REQUEST_YOU).toLowerCase(Locale.US));
                break;

            case UserFriendRequest.TYPE_FRIEND_ACCEPTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_ACCEPTED), otherUserName);
                break;

            case UserFriendRequest.TYPE_FRIEND_REJECTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST_REJECTED), otherUserName);
                break;
        }

        return actionString;
    }




    /**
     * Position p maps to the pending list when p < pendingCount, otherwise to history index p -
     * pendingCount. For example, with 1 pending and 4 history, position 2 is history index 1 and
     * position 5 is null.
     */
    private class FriendRequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int historyCount = mHistoryFriendRequests.size();
            int pendingCount = mPendingFriendRequests.size();
            return historyCount + pendingCount;
        }

        @Override
        public UserFriendRequest getItem(int position) {

            int historyCount = mHistoryFriendRequests.size();
            int pendingCount = mPendingFriendRequests.size();

            if (position < pendingCount)
                return mPendingFriendRequests.get(position);
            else if (position >= pendingCount && position < (historyCount + pendingCount))
                return mHistoryFriendRequests.get(position - pendingCount);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Valid only for positions below getCount, since getItem returns null beyond that.
            return getItem(position).getRequestId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // This adapter creates only FriendRequestRow, so a recycled view can be cast back to
            // it.
            if (convertView == null) {
                view = new FriendRequestRow(getContext());
            }

            UserFriendRequest request = getItem(position);
            int requestType = request.getRequestType(mCurrentUserId);
            // Only a request the other user sent to this one gets the accept and decline buttons;
            // every other type is shown as history.
            int rowType = (requestType == UserFriendRequest.TYPE_FRIEND_SENT ? FriendRequestRow.TYPE_NEW_REQUEST : FriendRequestRow.TYPE_HISTORY);

            FriendRequestRow row = (FriendRequestRow) view;
            row.setTimestamp(request.getUpdateTime());
            row.setType(rowType);
            row.setAction(getActionString(requestType, request.getOpponentName()));
            row.setFriendRequest(request);
            // Set on every bind because rows are recycled across positions.
            row.setListener(mListener);

            return view;
        }
    }

}
