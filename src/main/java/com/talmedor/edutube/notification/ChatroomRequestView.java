/*
 * Displays the current user's chatroom requests in a list, with pending requests first and history
 * after them. onChatroomRequestUpdated runs a background task that reads from AppManager according
 * to mReloadType, then on the UI thread either replaces both lists or appends to the history. It
 * then hides the progress bar, refreshes the adapter and marks all chatroom requests read. The
 * inner adapter maps each list position onto the two lists and builds each row's text with
 * getActionString. Callers set the reload type before calling onChatroomRequestUpdated, because
 * both task steps read it.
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
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatroomRequestView extends RelativeLayout {

    public static final String DEBUG_TAG = ChatroomRequestView.class.getSimpleName();
    public static final int RELOAD_TYPE_FULL = 1;
    public static final int RELOAD_TYPE_APPEND = 2;

    /**
     * Starts false in setupView; this class only stores it and returns it through the accessors.
     */
    private boolean mFirstLoaded;
    private List<UserChatroomRequest> mHistoryChatroomRequests;
    private boolean mHasMoreRecords;
    private List<UserChatroomRequest> mPendingChatroomRequests;
    private ChatroomRequestRow.ChatroomRequestRowListener mListener;
    /**
     * Expected to be RELOAD_TYPE_FULL or RELOAD_TYPE_APPEND. Any other value fetches nothing and
     * changes no list, but the task still hides the indicator, refreshes the adapter and marks
     * requests read.
     */
    private int mReloadType;
    /**
     * Read once at construction. getView passes it to getRequestType, so each request's type is
     * worked out from this user's side.
     */
    private int mCurrentUserId;

    private ListView mListView;
    private ChatroomRequestAdapter mAdapter;

    private ProgressBar mProgressBar;


    public ChatroomRequestView(Context context) {
        this(context, null);
    }

    public ChatroomRequestView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ChatroomRequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    public void setFirstLoaded(boolean firstLoaded) {
        mFirstLoaded = firstLoaded;
    }

    public ChatroomRequestRow.ChatroomRequestRowListener getListener() {
        return mListener;
    }

    public void setListener(ChatroomRequestRow.ChatroomRequestRowListener mListener) {
        this.mListener = mListener;
    }

    public List<UserChatroomRequest> getHistoryRequests() {
        return mHistoryChatroomRequests;
    }

    /**
     * Replaces the list reference the adapter reads. The list view picks it up on its next adapter
     * refresh.
     */
    public void setHistoryRequests(List<UserChatroomRequest> requests) {
        this.mHistoryChatroomRequests = requests;
    }

    public List<UserChatroomRequest> getPendingRequests() {
        return mPendingChatroomRequests;
    }

    public void setPendingRequests(List<UserChatroomRequest> requests) {
        mPendingChatroomRequests = requests;
    }

    public boolean isHasMoreRecord() {
        return mHasMoreRecords;
    }

    public void setHasMoreRecord(boolean hasMoreRecords) {
        mHasMoreRecords = hasMoreRecords;
    }

    public int getReloadType() {
        return mReloadType;
    }

    public void setReloadType(int reloadType) {
        mReloadType = reloadType;
    }

    /**
     * Writes the same field as setHasMoreRecord.
     */
    public void setHasMoreRecords(boolean more) {
        mHasMoreRecords = more;
    }


    /**
     * Inflates the layout into this view and binds the list and progress bar. It starts both lists
     * empty so the adapter reports 0 rows before the first load. A current user must already exist
     * in AppManager when the view is constructed.
     */
    private void setupView(){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_chatroom_request, this, true);
        mListView = (ListView)findViewById(R.id.chatroom_request_list_view);
        mProgressBar = (ProgressBar)findViewById(R.id.chatroom_request_progress_bar);

        mHistoryChatroomRequests = new ArrayList<UserChatroomRequest>();
        mPendingChatroomRequests = new ArrayList<UserChatroomRequest>();
        mFirstLoaded = false;
        mCurrentUserId = AppManager.getInstance(getContext()).getCurrentUser().getUserId();

        // Create adapter
        mAdapter = new ChatroomRequestAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void showLoadingIndicator() {
        mProgressBar.setVisibility(VISIBLE);
    }

    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(GONE);
    }

    public void onChatroomRequestUpdated(final boolean result) {

        // doInBackground runs on a worker thread and only fills the task's local lists.
        // onPostExecute runs on the UI thread and is the only place the view's lists change, so
        // the adapter never sees a half-written list.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Start empty so that an append which skips the fetch has nothing to add.
            List<UserChatroomRequest> pendingRequestList = new ArrayList<UserChatroomRequest>();
            List<UserChatroomRequest> historyRequestList = new ArrayList<UserChatroomRequest>();

            @Override
            protected Void doInBackground(Void... voids) {

                // Setup according to reload type
                switch (mReloadType) {
                    case RELOAD_TYPE_FULL:
                        pendingRequestList = AppManager.getInstance(getContext()).getPendingUserChatroomRequests();
                        // Fetches the first batch with a zero request id and an empty update time.
                        // The append path fills those two slots from the last record shown.
                        historyRequestList = AppManager.getInstance(getContext()).getUserChatroomRequestHistoires(0, "", 0, "", 20);
                        break;
                    case RELOAD_TYPE_APPEND:
                        // Append needs at least one history record, since it reads the element at
                        // size - 1. A false result skips the fetch, and onPostExecute shows the
                        // error toast instead.
                        if (result) {
                            // Continue after the last history record already shown
                            UserChatroomRequest lastRequest = mHistoryChatroomRequests.get(mHistoryChatroomRequests.size() - 1);
                            // Uses the last shown record as the cursor. For example, if the final
                            // history entry has request id 57, then 57 and that entry's update
                            // time are passed, so the next batch starts after it.
                            historyRequestList = AppManager.getInstance(getContext()).getUserChatroomRequestHistoires(0, "", lastRequest.getRequestId(), lastRequest.getUpdateTime(), 20);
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
                        // A full reload swaps in the fetched lists as they are, dropping
                        // everything shown before.
                        mPendingChatroomRequests = pendingRequestList;
                        mHistoryChatroomRequests = historyRequestList;
                        break;
                    case RELOAD_TYPE_APPEND:
                        if (result) {
                            // Appends in place and keeps the order, so the newly last element
                            // becomes the cursor for the next append.
                            mHistoryChatroomRequests.addAll(historyRequestList);
                        }
                        else {
                            // Prompt error message instead
                            DialogUtils.showToastMessage((Activity) getContext(), getContext().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_LOADING_ERROR), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                        break;
                }

                // Hide loading indicator
                hideLoadingIndicator();

                // Refresh list view
                mAdapter.notifyDataSetChanged();

                // Runs after every completion, including a failed append.
                AppManager.getInstance(getContext()).setChatroomRequestsAllRead();
            }
        };

        // Shown before execute so that the indicator is visible for the whole background fetch.
        showLoadingIndicator();
        task.execute();
    }

    /**
     * Turns a request type into a localized sentence by filling a format string; an unrecognised
     * type yields an empty string. The user-sent and friend-sent cases share one format string
     * with the first two arguments swapped. User-sent gives ("You", other name, room), while
     * friend-sent gives (other name, "you" lowercased with the US locale, room).
     */
    private String getActionString(int requestType, String otherUserName, String chatroomName) {
        String actionString = "";

        switch (requestType) {

            case UserChatroomRequest.TYPE_USER_SENT:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_SENT),
                        getResources().getString(R.string.NOTIFICATION_REQUEST_YOU), otherUserName, chatroomName);
                break;

            case UserChatroomRequest.TYPE_USER_ACCEPTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_NOW_MEMEBER), chatroomName);
                break;

            case UserChatroomRequest.TYPE_USER_REJECTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_REJECT_INVITATION), otherUserName);
                break;

            case UserChatroomRequest.TYPE_FRIEND_SENT:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_SENT),
                        otherUserName, getResources().getString(R.string.NOTIFICATION_REQUEST_YOU).toLowerCase(Locale.US), chatroomName);
                break;

            case UserChatroomRequest.TYPE_FRIEND_ACCEPTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_ACCEPTED), otherUserName, chatroomName);
                break;

            case UserChatroomRequest.TYPE_FRIEND_REJECTED:
                actionString = String.format(getResources().getString(R.string.NOTIFICATION_CHATROOM_REQUEST_REJECTED), otherUserName);
                break;
        }

        return actionString;
    }



    /**
     * Pending requests take positions 0 to p-1 and history takes p to p+h-1. For example, with p =
     * 2 and h = 3, position 3 maps to history index 1 and position 5 returns null.
     */
    private class ChatroomRequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the fields on each call, so the count follows whichever lists onPostExecute
            // last installed.
            int historyCount = mHistoryChatroomRequests.size();
            int pendingCount = mPendingChatroomRequests.size();
            return historyCount + pendingCount;
        }

        @Override
        public UserChatroomRequest getItem(int position) {

            int historyCount = mHistoryChatroomRequests.size();
            int pendingCount = mPendingChatroomRequests.size();

            if (position < pendingCount)
                return mPendingChatroomRequests.get(position);
            else if (position >= pendingCount && position < (historyCount + pendingCount))
                return mHistoryChatroomRequests.get(position - pendingCount);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The position must be below getCount, because getItem returns null past the end.
            return getItem(position).getRequestId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled views are cast to ChatroomRequestRow, which is the only kind this adapter
            // creates.
            if (convertView == null) {
                view = new ChatroomRequestRow(getContext());
            }

            UserChatroomRequest request = getItem(position);
            int requestType = request.getRequestType(mCurrentUserId);
            // Only type 4 requests show the accept/decline buttons (row type 2), others are history rows (row type 1)
            int rowType = (requestType == UserChatroomRequest.TYPE_FRIEND_SENT ? ChatroomRequestRow.TYPE_NEW_REQUEST : ChatroomRequestRow.TYPE_HISTORY);

            ChatroomRequestRow row = (ChatroomRequestRow) view;
            row.setTimestamp(request.getUpdateTime());
            row.setType(rowType);
            row.setRequest(request);
            row.setAction(getActionString(requestType, request.getOpponentName(), request.getRoomName()));
            // Set on every bind so that a row reused from another position gets the current
            // listener.
            row.setListener(mListener);

            return view;
        }
    }
}
