/*
 * Builds a group chat from a name typed by the user and a list of friends picked on a separate
 * invite screen. The invite button launches that screen for a result, and each returned selection
 * is appended to a list shared between the activity and its adapter; cancel buttons in the rows
 * remove entries from it. The submit header button validates the name and the list, copies a
 * bundled icon to internal storage and asks AppManager to create the chatroom. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, delivers the creation outcome, which
 * either shows a failure toast or invites the friends and finishes the activity after a confirm
 * dialog.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupChatCreateActivity extends Activity implements HeaderFragment.OnButtonClickListener, GroupChatEditCellView.GroupChatEditCellViewListener, View.OnClickListener {
    
    public static final String DEBUG_TAG = GroupChatCreateActivity.class.getSimpleName();
    
    private ListView mSelectedFriendListView;
    private EditText mGroupNameEditText;
    private Button mInviteFriendButton;
    private HeaderFragment mHeaderFragment;
    
    private SelectedFriendListAdapter mSelectedFriendListAdapter;
    /**
     * Selected friends, created by the adapter's no-argument constructor and shared by reference:
     * the adapter reads and mutates it, getDataSet hands out this same object, and
     * onUserChatroomCreated invites from it directly.
     */
    private ArrayList<UserFriend> mSelectedFriendDataSet;
    
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_create);
        
        mInviteFriendButton = (Button) findViewById(R.id.group_create_invite_friend_button);
        mSelectedFriendListView = (ListView) findViewById(R.id.group_create_selected_friend_listview);
        mGroupNameEditText = (EditText) findViewById(R.id.group_create_group_name_edittext);
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_create_fragment_header);
        
        mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_CREATE_TITLE));
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_SUBMIT);
        
        mSelectedFriendListAdapter = new SelectedFriendListAdapter();
        mSelectedFriendListView.setAdapter(mSelectedFriendListAdapter);
        
        mInviteFriendButton.setOnClickListener(this);
        
        mMessageReceiver = new MessageReceiver();
        // Three actions are registered, but MessageReceiver reacts only to the chatroom-created
        // one; the other two are received and ignored.
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_QB_CHAT_DIALOG_DID_CREATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_CREATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so no broadcast reaches the
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    
    public void showGroupChatInvite() {
        Intent groupChatInviteIntent = new Intent(this, GroupChatInviteActivity.class);
        // The current selection is passed as "excluded", so the invite screen receives the friends
        // already chosen.
        groupChatInviteIntent.putParcelableArrayListExtra("excluded", mSelectedFriendListAdapter.getDataSet());
        startActivityForResult(groupChatInviteIntent, GroupChatInviteActivity.INTENT_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are accepted for any request and result code as long as an intent came back; its
        // "selected" list is appended to the current one, and no duplicate check is made here.
        if (data != null) {
            ArrayList<UserFriend> selectedFriends = data.getParcelableArrayListExtra("selected");
            mSelectedFriendListAdapter.addToDataSet(selectedFriends);
        }
    }
    
    private void validateAndCreateGroup() {
        String groupName = mGroupNameEditText.getText().toString();
        // Checks run in order: an empty name is reported first, and only a named group with at
        // least one friend reaches creation. For example, the name "Math" with zero friends shows
        // the empty-room toast.
        if (BZUtils.isNullOrEmptyString(groupName)) {
            DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_GROUP_NAME), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (mSelectedFriendListAdapter.getCount() == 0) {
            DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_ROOM), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            File groupIcon = getGroupIconFile();
            AppManager appManager = AppManager.getInstance(this);
            // The group name fills all three string arguments. Nothing is returned here; the
            // outcome arrives later through the chatroom-created broadcast, which MessageReceiver
            // passes to onUserChatroomCreated.
            appManager.createUserChatroom(groupName, groupName, groupName, groupIcon, mSelectedFriendListAdapter.getDataSet());
        }
    }
    
    
    private void onUserChatroomCreated(UserChatroom userChatroom, boolean isSuccess, ApiError error) {
        DialogUtils.hideProgressDialog();
        
        if (!isSuccess) {
            String messageFormat = getString(R.string.GROUP_CHAT_CREATE_ROOM_CREATE_FAIL);
            // Falls back to the generic unknown-error text when the broadcast carried no ApiError,
            // then substitutes that text into the failure format string with String.format.
            String errorMessage = error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
            String message = String.format(messageFormat, errorMessage);
            
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            AppManager appManager = AppManager.getInstance(this);
            ChatManager chatManager = ChatManager.getInstance(this);
            
            User currentUser = appManager.getCurrentUser();
            
            // Reads the shared selected-friend list as it stands when the broadcast arrives, the
            // same object that was passed to createUserChatroom.
            chatManager.inviteFriendsToChatroom(mSelectedFriendDataSet, userChatroom, currentUser);
            
            String title = getString(R.string.GROUP_CHAT_CREATE_TITLE);
            String message = getString(R.string.GROUP_CHAT_CREATE_ROOM_CREATE_SUCCESS);
            String confirmText = getString(R.string.COMMON_CONFIRM);
            // The activity finishes only when the confirm button is pressed, so the success
            // message stays on screen until the user acknowledges it.
            DialogUtils.showConfirmDialog(this, title, message, confirmText, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GroupChatCreateActivity.this.finish();
                }
            });
        }
    }
    
    private File getGroupIconFile() {
        File iconFile = null;
        try {
            // The icon is always written to the same path under the app's files directory,
            // overwriting any earlier copy; mkdirs creates the data/cached folders on first use.
            iconFile = new File(getFilesDir().getAbsolutePath() + "/data/cached/groupicon.png");
            iconFile.getParentFile().mkdirs();
            
            InputStream iconInputStream = getResources().openRawResource(R.drawable.chat_bg_head_group);
            OutputStream iconOutputStream = null;
            try {
                iconOutputStream = new FileOutputStream(iconFile);
                
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, so the loop copies in chunks of up to
                // 1024 bytes until then; each write uses len, so a short final chunk is written at
                // its real size.
                while((len = iconInputStream.read(buf)) > 0) {
                    iconOutputStream.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the input stream even if closing the output
                // stream throws.
                try {
                    if (iconOutputStream != null) {
                        iconOutputStream.close();
                    }
                } finally {
                    iconInputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return iconFile;
    }
    
    /**
     * This method will be invoked when a header button was clicked.
     * 
     * @param tag, tag value for type of button.
     */
    @Override
    public void onHeaderButtonClick(int tag) {
        // Tags other than back and submit match no case and cause no action.
        switch (tag) {
            case HeaderFragment.TAG_BACK :
                this.onBackPressed();
                break;
                
            case HeaderFragment.TAG_SUBMIT :
                validateAndCreateGroup();
                break;
        }
    }
    
    /**
     * This method will be invoked when a view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == mInviteFriendButton) {
            showGroupChatInvite();
        }
    }
    
    /**
     * This method will be invoked when a cancel button from {@link GroupChatEditCellView} was clicked.
     */
    @Override
    public void onCancelButtonClicked(UserFriend userFriend) {
        // Wraps the single friend in a list because the adapter removes through removeAll, which
        // drops every entry equal to that friend.
        List<UserFriend> removingFriends = new ArrayList<UserFriend>();
        removingFriends.add(userFriend);
        mSelectedFriendListAdapter.removeFromDataSet(removingFriends);
    }
    
    /**
     * Adapter class for selected friend list.
     *
     */
    private class SelectedFriendListAdapter extends BaseAdapter {
        
        /**
         * Constructing the adapter replaces the outer mSelectedFriendDataSet with a new empty
         * list, so it has to be created before anything reads that field.
         */
        public SelectedFriendListAdapter() {
            mSelectedFriendDataSet = new ArrayList<UserFriend>();
        }
        
        public SelectedFriendListAdapter(List<UserFriend> selectedFriends) {
            this();
            mSelectedFriendDataSet.addAll(selectedFriends);
        }
        
        public ArrayList<UserFriend> getDataSet() {
            return mSelectedFriendDataSet;
        }
        
        public void removeFromDataSet(List<UserFriend> removingFriends) {
            mSelectedFriendDataSet.removeAll(removingFriends);
            notifyDataSetChanged();
        }
        
        public void updateDataSet(List<UserFriend> selectedFriends) {
            // Replaces the shared field with a copy of the argument; lists obtained earlier from
            // getDataSet still point at the old list.
            mSelectedFriendDataSet = new ArrayList<UserFriend>(selectedFriends);
            notifyDataSetChanged();
        }
        
        public void addToDataSet(List<UserFriend> selectedFriends) {
            mSelectedFriendDataSet.addAll(selectedFriends);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mSelectedFriendDataSet.size();
        }
        
        @Override
        public UserFriend getItem(int position) {
            return mSelectedFriendDataSet.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are friend ids, so two rows for the same friend share an id.
            return getItem(position).getFriendId();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView offers one; setUserFriend rebinds the
            // friend so that a cancel tap on a recycled row reports the friend now shown.
            GroupChatEditCellView cellView = (GroupChatEditCellView) (convertView == null ? new GroupChatEditCellView(GroupChatCreateActivity.this) : convertView);
            
            UserFriend userFriend = getItem(position);
            
            cellView.setUserFriend(userFriend);
            cellView.setUsername(userFriend.getUsername());
            cellView.loadUserProfileImage(userFriend.getFriendId());
            cellView.setListener(GroupChatCreateActivity.this);
            
            return cellView;
        }
    }
    
    /**
     * Private class for listening broadcast messages from application.
     */
    private class MessageReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action match ignores case; "success" defaults to false when absent, and a
            // missing error extra leaves error null, which onUserChatroomCreated handles.
            if (intent.getAction().equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_CREATE")) {
                boolean isSuccess = intent.getBooleanExtra("success", false);
                UserChatroom userChatroom = intent.getParcelableExtra("dataObject");
                ApiError error = intent.getParcelableExtra("error");
                
                onUserChatroomCreated(userChatroom, isSuccess, error);
            }
        }
    }
    
}
