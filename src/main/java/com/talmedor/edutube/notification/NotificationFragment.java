/*
 * Shows the user's incoming friend requests and chatroom requests as two tabs sharing one frame.
 * Choosing a tab toggles which request view is visible and, the first time only, asks AppManager
 * for that tab's first page. Accept and decline taps from the rows become status updates sent
 * through AppManager. Results arrive as local broadcasts, which MessageReceiver routes to the
 * matching on...Updated handler to refresh that view. The receiver lives from onCreate to
 * onDestroy, while both views are built in onCreateView before onStart first selects the friend
 * tab.
 */
package com.talmedor.edutube.notification;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriendRequest;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.List;

public class NotificationFragment extends Fragment implements FriendRequestRow.FriendRequestRowListener,  ChatroomRequestRow.ChatroomRequestRowListener, View.OnClickListener{
    public static final String DEBUG_TAG = NotificationFragment.class.getSimpleName();

    /**
     * FULL asks for a fresh list that includes pending requests; APPEND pages on from the last
     * loaded history request and leaves pending ones out.
     */
    private static final int RELOAD_TYPE_FULL = 1;
    private static final int RELOAD_TYPE_APPEND = 2;

    /**
     * Created once in onCreate and registered for the four request actions; the same instance must
     * be passed to unregisterReceiver in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    private Button mFriendRequestTabButton;
    private Button mChatroomRequestTabButton;
    private FriendRequestView mFriendRequestView;
    private ChatroomRequestView mChatroomRequestView;

    /**
     * Holds both request views at once; only one is visible at a time, so each keeps its loaded
     * list while hidden.
     */
    private FrameLayout mContentLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");
        // Registering here rather than in onResume keeps broadcasts arriving while the fragment is
        // stopped, for as long as it is not destroyed.
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
        // Runs on every start, so a fragment coming back while the chatroom tab was selected
        // switches to the friend tab; the friend list is not fetched again because its first-load
        // flag is already set.
        showFriendRequestTab();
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
        // Pairs with the registration in onCreate; without it the receiver would keep calling into
        // a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        mFriendRequestTabButton = (Button) rootView.findViewById(R.id.notif_button_friend_request);
        mChatroomRequestTabButton = (Button) rootView.findViewById(R.id.notif_button_chatroom_request);

        mContentLayout = (FrameLayout) rootView.findViewById(R.id.notification_layout_content);
        mFriendRequestTabButton.setOnClickListener(this);
        mChatroomRequestTabButton.setOnClickListener(this);

        // Both views go into the same frame and tab switching only changes their visibility, so
        // neither is rebuilt when the user moves between tabs.
        mFriendRequestView = new FriendRequestView(container.getContext());
        mFriendRequestView.setListener(this);
        mContentLayout.addView(mFriendRequestView);

        mChatroomRequestView = new ChatroomRequestView(container.getContext());
        mChatroomRequestView.setListener(this);
        mContentLayout.addView(mChatroomRequestView);

        return rootView;
    }

    /**
     * A null request is ignored; otherwise the sender, recipient, the other party's chat id and
     * the accepted status go to AppManager.
     */
    @Override
    public void onAcceptButtonClicked(UserFriendRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            // accepted
            int newStatus = UserFriendRequest.STATUS_ACCEPTED;
            int opponentQBId = request.getOpponentQBChatId();
            AppManager.getInstance(getActivity()).updateFriendRequest(senderId, recipientId, opponentQBId,newStatus);
        }
    }

    /**
     * Same call as accept, but a decline is sent as STATUS_IGNORED.
     */
    @Override
    public void onDeclineButtonClicked(UserFriendRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            // declined
            int newStatus = UserFriendRequest.STATUS_IGNORED;
            int opponentQBId = request.getOpponentQBChatId();
            AppManager.getInstance(getActivity()).updateFriendRequest(senderId, recipientId, opponentQBId,newStatus);
        }
    }

    /**
     * The chatroom version passes the room id instead of a chat id to identify the request.
     */
    @Override
    public void onAcceptButtonClicked(UserChatroomRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            // accepted
            int newStatus = UserChatroomRequest.STATUS_ACCEPTED;
            int roomId = request.getRoomId();
            AppManager.getInstance(getActivity()).updateChatroomRequest(senderId, recipientId, roomId, newStatus);
        }
    }

    /**
     * Declining a chatroom request is sent as STATUS_IGNORED, like a friend request.
     */
    @Override
    public void onDeclineButtonClicked(UserChatroomRequest request) {
        if (request != null) {
            int senderId = request.getSenderId();
            int recipientId = request.getRecipientId();
            // declined
            int newStatus = UserChatroomRequest.STATUS_IGNORED;
            int roomId = request.getRoomId();
            AppManager.getInstance(getActivity()).updateChatroomRequest(senderId, recipientId, roomId, newStatus);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.notif_button_friend_request:
                showFriendRequestTab();
                break;

            case R.id.notif_button_chatroom_request:
                showChatroomRequestTab();
                break;

            default:
                Log.wtf(DEBUG_TAG, "### Unknown button id:" + id);
                break;
        }
    }

    /**
     * Does nothing when the friend tab is already selected, so repeated taps neither flicker nor
     * refetch; the button's selected state records which tab is current. The first-load flag is
     * set before the request so a later switch back does not reload the list.
     */
    private void showFriendRequestTab() {
        if (!mFriendRequestTabButton.isSelected()) {
            mFriendRequestTabButton.setSelected(true);
            mChatroomRequestTabButton.setSelected(false);

            mFriendRequestView.setVisibility(View.VISIBLE);
            mChatroomRequestView.setVisibility(View.GONE);

            if (!mFriendRequestView.isFirstLoaded()) {
                mFriendRequestView.setFirstLoaded(true);
                updateFriendRequestsFromServer(RELOAD_TYPE_FULL);
            }
        }
    }

    /**
     * Mirrors showFriendRequestTab for chatrooms: one fetch the first time the tab appears, and
     * nothing if it is already selected.
     */
    private void showChatroomRequestTab() {
        if (!mChatroomRequestTabButton.isSelected()) {
            mChatroomRequestTabButton.setSelected(true);
            mFriendRequestTabButton.setSelected(false);

            mChatroomRequestView.setVisibility(View.VISIBLE);
            mFriendRequestView.setVisibility(View.GONE);

            if (!mChatroomRequestView.isFirstLoaded()) {
                mChatroomRequestView.setFirstLoaded(true);
                updateChatroomRequestFromServer(RELOAD_TYPE_FULL);
            }
        }
    }

    /**
     * Actions are matched without regard to case. "success" counts as false when absent.
     * "dataObject" carries a parcelable result for list updates and an int id for status updates,
     * which reads as 0 when missing.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                FriendRequestUpdateResult result = intent.getParcelableExtra("dataObject");
                onFriendRequestUpdated(success, result);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                int opponentQbChatId = intent.getIntExtra("dataObject", 0);
                onFriendRequestStatusUpdated(success, opponentQbChatId);
            }  else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ChatroomRequestUpdateResult result = intent.getParcelableExtra("dataObject");
                onChatroomRequestUpdated(success, result);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                int roomId = intent.getIntExtra("dataObject", 0);
                onChatroomRequestStatusUpdated(success, roomId);
            }
        }
    }

    /**
     * The reload type is stored on the view and read back from it to decide the query. FULL
     * includes pending requests and leaves every cursor at its default. APPEND excludes pending
     * requests and pages from the last history request. In both modes at most 20 requests are
     * asked for per load, and the first-id and first-time values are never changed here.
     */
    public void updateFriendRequestsFromServer(int reloadType) {
        mFriendRequestView.setReloadType(reloadType);

        boolean withPendingRequest = true;
        int firstId = 0;
        String firstUpdateTime = "";
        int lastId = 0;
        String lastUpdateTime = "";

        if (mFriendRequestView.getReloadType() == RELOAD_TYPE_APPEND) {
            withPendingRequest = false;
            List<UserFriendRequest> friendHistoryRequests = mFriendRequestView.getHistoryFriendRequests();
            // APPEND needs a non-empty history list; with 20 loaded requests the cursor comes from
            // index 19, but an empty list makes get(-1) throw.
            UserFriendRequest lastRequest = friendHistoryRequests.get(friendHistoryRequests.size() - 1);
            lastId = lastRequest.getRequestId();
            lastUpdateTime = lastRequest.getUpdateTime();
        }

        int requestPerLoading = 20;
        AppManager.getInstance(getActivity()).getFriendRequestFromServer(withPendingRequest, firstId, firstUpdateTime,
                lastId, lastUpdateTime, requestPerLoading);
    }

    /**
     * An error in the result shows its message and returns without touching the view. A null
     * result counts as having no further pages. The view is refreshed and told whether more
     * records exist only when success is true.
     */
    public void onFriendRequestUpdated(boolean success, FriendRequestUpdateResult updateResult) {
        boolean hasNext = false;
        if (updateResult != null) {
            if (updateResult.getError() != null) {
                Toast.makeText(getActivity(), updateResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            hasNext = updateResult.hasNext();
        }

        if (success) {
            mFriendRequestView.setHasMoreRecords(hasNext);
            mFriendRequestView.onFriendRequestUpdated(success);
        }
    }

    /**
     * The progress dialog is hidden on both outcomes. On success the friend list is refreshed and
     * the other party is messaged with the current user; on failure a centred toast is shown.
     */
    public void onFriendRequestStatusUpdated(boolean success, int opponentQbChatId){
        DialogUtils.hideProgressDialog();
        if(success){
            mFriendRequestView.onFriendRequestUpdated(success);
            User user = AppManager.getInstance(getActivity()).getCurrentUser();
            ChatManager.getInstance(getActivity()).sendFriendRequestMessage(opponentQbChatId, user);
        } else {
            String message = getString(R.string.NOTIFICATION_FRIEND_REQUEST_STATUS_UPDATE_FAIL);
            DialogUtils.showToastMessage(getActivity(), message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Same paging rules as updateFriendRequestsFromServer, with the same need for a non-empty
     * history list in APPEND mode.
     */
    private void updateChatroomRequestFromServer(int reloadType) {
        mChatroomRequestView.setReloadType(reloadType);

        boolean withPendingRequest = true;
        int firstId = 0;
        String firstUpdateTime ="";
        int lastId = 0;
        String lastUpdateTime = "";

        if (mChatroomRequestView.getReloadType() == RELOAD_TYPE_APPEND) {
            withPendingRequest = false;
            List<UserChatroomRequest> chatroomHistoryRequests = mChatroomRequestView.getHistoryRequests();
            UserChatroomRequest lastRequest = chatroomHistoryRequests.get(mChatroomRequestView.getHistoryRequests().size() - 1);

            lastId = lastRequest.getRequestId();
            lastUpdateTime = lastRequest.getUpdateTime();
        }

        int requestPerLoading = 20;
        AppManager.getInstance(getActivity()).getChatroomRequestFromServer(withPendingRequest, firstId, firstUpdateTime,
                lastId, lastUpdateTime, requestPerLoading);
    }

    /**
     * Same handling as onFriendRequestUpdated, applied to the chatroom view.
     */
    private void onChatroomRequestUpdated(boolean success, ChatroomRequestUpdateResult updateResult) {
        boolean hasNext = false;
        if (updateResult != null) {
            if (updateResult.getError() != null) {
                Toast.makeText(getActivity(), updateResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            hasNext = updateResult.hasNext();
        }

        if (success) {
            mChatroomRequestView.setHasMoreRecord(hasNext);
            mChatroomRequestView.onChatroomRequestUpdated(success);
        }
    }

    public void onChatroomRequestStatusUpdated(boolean success, int roomId){
        // The dialog is hidden before the branch so that it closes whether or not the update
        // worked.
        DialogUtils.hideProgressDialog();
        if(success){
            mChatroomRequestView.onChatroomRequestUpdated(success);
            User user = AppManager.getInstance(getActivity()).getCurrentUser();
            AppManager.getInstance(getActivity()).loadGroupMemberForRoom(roomId);
            // Each member returned for the room gets a chatroom request message carrying the
            // current user.
            for (UserChatroomMember member : AppManager.getInstance(getActivity()).loadGroupMemberForRoom(roomId)) {
                ChatManager.getInstance(getActivity()).sendChatroomRequestMessage(member.getQbChatId(), user);
            }

        } else {
            String message = getString(R.string.NOTIFICATION_CHATROOM_REQUEST_STATUS_UPDATE_FAIL);
            DialogUtils.showToastMessage(getActivity(), message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

}
