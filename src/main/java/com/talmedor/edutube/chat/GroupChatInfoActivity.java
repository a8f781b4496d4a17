/*
 * Shows a group chat's details screen: its icon, an editable name, the member list, and buttons to
 * invite friends or leave. The chatroom and its members arrive as parcelable intent extras.
 * Renames, invites and leaving are handed to AppManager, and their outcomes come back as local
 * broadcasts that GroupIconUpdateMessageReceiver routes to onGroupInformationUpdated,
 * onMemberInvited and onChatroomLeft. Inviting goes through GroupChatInviteActivity: the current
 * members are sent as exclusions, and the picked friends return in onActivityResult. mMembers and
 * mInvitedFriends are shared between the request side and these broadcast handlers.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the header's listener and as the click listener for the invite, leave and name-toggle
 * buttons; onClick tells those buttons apart by view id.
 */
public class GroupChatInfoActivity extends Activity implements HeaderFragment.OnButtonClickListener, View.OnClickListener {

	public static final String DEBUG_TAG = GroupChatInfoActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys read in onCreate: CHATROOM_MEMBERS holds an ArrayList of
	 * UserChatroomMember, and CHATROOM holds a single UserChatroom.
	 */
	public static final String CHATROOM_MEMBERS = "chatroom_members";
	public static final String CHATROOM = "chatroom";
	
	private HeaderFragment mHeaderFragment;

	private ImageView mGroupIconImageView;
	private EditText mGroupNameEditText;
	private ImageButton mEditTextToggleButton;
	private Button mInviteMemberButton;
	private Button mLeaveGroupButton;
	
	private UserChatroom mChatroom;
	/**
	 * True while the name field is editable; onClick uses it to decide whether the toggle button
	 * starts editing or submits the rename.
	 */
	private boolean mGroupNameInEditMode;
	private ListView mGroupMemberListView;
	private GroupIconUpdateMessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;
	private GroupMemberAdapter mGroupMemberAdapter;
	
	/**
	 * Current members; used to build the invite exclusion list and to choose who is notified after
	 * an invite or a leave, and replaced by a fresh load after a successful invite.
	 */
	private List<UserChatroomMember> mMembers;
	/**
	 * Friends picked in the invite screen, kept in a field so onMemberInvited can send them
	 * invitations when the invite broadcast arrives; cleared afterwards.
	 */
	private List<UserFriend> mInvitedFriends;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_info);
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_chat_info_header);
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);
		mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_INFO_TITLE));
		
		mGroupIconImageView = (ImageView) findViewById(R.id.group_info_icon);
		mGroupNameEditText = (EditText) findViewById(R.id.group_info_name_edittext);
		mInviteMemberButton = (Button) findViewById(R.id.group_info_invite_friend_button);
		mLeaveGroupButton = (Button) findViewById(R.id.group_info_leave_group);
		mGroupMemberListView = (ListView) findViewById(R.id.group_info_member_list_view);
		mEditTextToggleButton = (ImageButton) findViewById(R.id.group_info_name_edit_button);
		mMessageReceiver = new GroupIconUpdateMessageReceiver();
		mMessageFilter = new IntentFilter();
		// The receiver is registered in onCreate and unregistered in onDestroy, so these
		// broadcasts still arrive while the activity is stopped but not destroyed.
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
		
		mGroupMemberAdapter = new GroupMemberAdapter();
		mGroupMemberListView.setAdapter(mGroupMemberAdapter);
		
		// The name field starts read-only; toggleGroupNameEdit later flips these three flags
		// together.
		mGroupNameInEditMode = false;
		mGroupNameEditText.setEnabled(false);
		mGroupNameEditText.setFocusable(false);
		mGroupNameEditText.setFocusableInTouchMode(false);
		
		Intent intent = getIntent();
		mMembers = new ArrayList<UserChatroomMember>();
		mMembers = intent.getParcelableArrayListExtra(CHATROOM_MEMBERS);
		// A missing extra yields null, so fall back to an empty list; the member loops and the
		// adapter then always get a list.
		if(mMembers == null){
			mMembers = new ArrayList<UserChatroomMember>();
		}
		mChatroom = intent.getParcelableExtra(CHATROOM);
		mGroupMemberAdapter.updateGroupMembers(mMembers);
		
		mLeaveGroupButton.setOnClickListener(this);
		mInviteMemberButton.setOnClickListener(this);
		mEditTextToggleButton.setOnClickListener(this);
		
		// do not show invite if I'm not the creator
		if(mChatroom.getCreatorId() == AppManager.getInstance(this).getCurrentUser().getUserId()){
			showInviteButton();
		} else {
			hideInviteButton();
		}
		
		fillInChatroomTitle();
		loadGroupIcon();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data triggers invites; leaving the invite screen with
		// back gives RESULT_CANCELED, and nothing is sent.
		if(resultCode == Activity.RESULT_OK && data != null){
			// get the selected user friends and invite them to chatroom
			mInvitedFriends = data.getParcelableArrayListExtra(GroupChatInviteActivity.SELECTED_FRIENDS);
			AppManager.getInstance(this).inviteFriends(mInvitedFriends, mChatroom);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	private void onGroupNameEditButtonClicked(){
		toggleGroupNameEdit(true);
	}
	
	private void onGroupNameSubmitButtonClicked(){
		updateGroupName();
	}
	
	/**
	 * Sets enabled, focusable and touch-focusable together so the field takes input only in edit
	 * mode, records the mode, and swaps the button icon between submit and edit to match.
	 */
	private void toggleGroupNameEdit(boolean editMode){
		mGroupNameEditText.setEnabled(editMode);
		mGroupNameEditText.setFocusable(editMode);
		mGroupNameEditText.setFocusableInTouchMode(editMode);
		mGroupNameInEditMode = editMode;
		int drawableId = editMode ? R.drawable.header_icon_submit : R.drawable.icon_edit;
		mEditTextToggleButton.setImageDrawable(getDrawable(drawableId));
	}
	
	/**
	 * A null or empty name gets a toast and the field stays in edit mode; otherwise a progress
	 * dialog is shown and the rename is requested. mChatroom's name is changed only later, in
	 * onGroupInformationUpdated on success.
	 */
	private void updateGroupName(){
		String newGroupName = mGroupNameEditText.getText().toString();
		if(BZUtils.isNullOrEmptyString(newGroupName)){
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_CREATE_EMPTY_GROUP_NAME), Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			DialogUtils.showProgressDialog(this, null);
			AppManager.getInstance(this).updateUserChatroom(mChatroom, newGroupName, null);
		}
	}
	
	private void fillInChatroomTitle(){
		if(mChatroom != null && mGroupNameEditText != null){
			mGroupNameEditText.setText(mChatroom.getName());
		}
	}
	
	/**
	 * Starts an async icon download keyed by room id into the header image view; it shows the
	 * default profile drawable while loading and the group head drawable if the download fails.
	 */
	private void loadGroupIcon(){
		if(mChatroom != null){
			ChatroomIconDownloadTask iconDownLoadTask = new ChatroomIconDownloadTask(this, mChatroom.getRoomId());
			iconDownLoadTask.setFadeInOnComplete(false);
			iconDownLoadTask.setFailedResId(R.drawable.chat_bg_head_group);
			iconDownLoadTask.setImageView(mGroupIconImageView);
			iconDownLoadTask.setPlaceHolderResId(R.drawable.common_default_profile);
			iconDownLoadTask.setShowLoadingIndicator(false);
			iconDownLoadTask.execute();
		}
	}
	
	private void showInviteButton(){
		if(mInviteMemberButton != null){
			mInviteMemberButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideInviteButton(){
		if(mInviteMemberButton != null){
			mInviteMemberButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHeaderButtonClick(int headerButtonTag) {
		switch (headerButtonTag) {
		case HeaderFragment.TAG_BACK:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The same button both unlocks and submits: the first tap makes the field editable, and
		// the second sends the rename.
		case R.id.group_info_name_edit_button:
			if(mGroupNameInEditMode){
				onGroupNameSubmitButtonClicked();
			} else {
				onGroupNameEditButtonClicked();
			}
			break;
		case R.id.group_info_invite_friend_button:
			showGroupChatInvite();
			break;
		case R.id.group_info_leave_group:
			askLeaveGroup();
		default:
			break;
		}
	}
	
	/**
	 * On success, copies the field text into mChatroom, which the leave dialog later uses in its
	 * message, and then locks the field. On failure, the field stays editable so the user can
	 * retry.
	 */
	private void onGroupInformationUpdated(boolean success){
		DialogUtils.hideProgressDialog();
		if(success){
			mChatroom.setName(mGroupNameEditText.getText().toString());
			toggleGroupNameEdit(false);
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_UPDATE_SUCCESS), Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_UPDATE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	/**
	 * On success, notifies the invited friends and every other member, then reloads the room's
	 * members into mMembers and the adapter. The notice loop runs over the list from before the
	 * reload.
	 */
	private void onMemberInvited(boolean success){
		DialogUtils.hideProgressDialog();
		if(success){
			// invited successfully, send invitation message to the invited friend
			User currentUser = AppManager.getInstance(this).getCurrentUser();
			ChatManager.getInstance(this).inviteFriendsToChatroom(mInvitedFriends, mChatroom, currentUser);
			// also tell group members that a new user is joined
			for(UserChatroomMember ucm : mMembers){
				// Skips the current user so no request message goes to themselves.
				if(ucm.getUserId() != currentUser.getUserId()){
					ChatManager.getInstance(this).sendChatroomRequestMessage(ucm.getQbChatId(), currentUser);
				}
			}
			// reload the group member list
			mMembers = AppManager.getInstance(this).loadGroupMemberForRoom(mChatroom.getRoomId());
			mGroupMemberAdapter.updateGroupMembers(mMembers);
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_INVITE_SUCCESS), Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_INVITE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		// Cleared on both outcomes; it is null when no selection came back to this screen before
		// the broadcast.
		if(mInvitedFriends != null){
			mInvitedFriends.clear();
		}
	}
	
	/**
	 * Fills the room name into the confirmation format string. Only the positive button goes on to
	 * leave; cancel or dismissing the dialog changes nothing.
	 */
	private void askLeaveGroup(){
		String title = getString(R.string.GROUP_CHAT_INFO_LEAVE_GROUP);
		String messageFormat = getString(R.string.GROUP_CHAT_INFO_CONFIRM_LEAVE);
		String message = String.format(messageFormat, mChatroom.getName());
		String positive = getString(R.string.COMMON_YES);
		String negative = getString(R.string.COMMON_CANCEL);
		DialogUtils.showDialog(this, title, message, positive, negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// user confirmed to leave the group
					confirmLeaveGroup();
				}
			}
		});
	}
	
	/**
	 * The progress dialog stays up until the leave broadcast reaches onChatroomLeft.
	 */
	private void confirmLeaveGroup(){
		DialogUtils.showProgressDialog(this, null);
		AppManager.getInstance(this).leaveChatroom(mChatroom);
	}
	
	/**
	 * On success, sends a request message to every other member in mMembers before finish() closes
	 * the screen; on failure, the screen stays open with a toast.
	 */
	private void onChatroomLeft(boolean success){
		DialogUtils.hideProgressDialog();
		if(success){
			// leave the group successfully, tell group members that I've left
			User currentUser = AppManager.getInstance(this).getCurrentUser();
			for(UserChatroomMember ucm : mMembers){
				if(ucm.getUserId() != currentUser.getUserId()){
					ChatManager.getInstance(this).sendChatroomRequestMessage(ucm.getQbChatId(), currentUser);
				}
			}
			finish();
		} else {
			DialogUtils.showToastMessage(this, getString(R.string.GROUP_CHAT_INFO_LEAVE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}
	
	/**
	 * Wraps each member's user id in a bare UserFriend with only the friend id set, since the
	 * invite screen reads only getFriendId from exclusions. For example, members 4 and 9 give two
	 * entries, with ids 4 and 9.
	 */
	private void showGroupChatInvite(){
		Intent intent = new Intent(this, GroupChatInviteActivity.class);
		ArrayList<UserFriend> excludedFriends = new ArrayList<UserFriend>();
		for(UserChatroomMember ucm : mMembers){
			UserFriend uf = new UserFriend();
			uf.setFriendId(ucm.getUserId());
			excludedFriends.add(uf);
		}
		intent.putParcelableArrayListExtra(GroupChatInviteActivity.EXCLUDED_FRIENDS, excludedFriends);
		startActivityForResult(intent, GroupChatInviteActivity.INTENT_REQUEST_CODE);
	}
	
	/**
	 * Dispatches by action, ignoring case, and reads a "success" extra that defaults to false, so
	 * a broadcast without it is handled as a failure. Local broadcasts are delivered on the main
	 * thread, so the handlers touch views directly.
	 */
	private class GroupIconUpdateMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE")){
				boolean success = intent.getBooleanExtra("success", false);
				onGroupInformationUpdated(success);
			} else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE")){
				boolean success = intent.getBooleanExtra("success", false);
				onMemberInvited(success);
			} else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE")){
				boolean success = intent.getBooleanExtra("success", false);
				onChatroomLeft(success);
			}
		}

	}
	
	/**
	 * Keeps its own copy of the member list; updateGroupMembers replaces that copy and refreshes
	 * the list, and ignores null.
	 */
	private class GroupMemberAdapter extends BaseAdapter {

		private List<UserChatroomMember> mMemberDataSet;
		
		public GroupMemberAdapter(){
			mMemberDataSet = new ArrayList<UserChatroomMember>();
		}
		
		public void updateGroupMembers(List<UserChatroomMember> members){
			if(members != null){
				mMemberDataSet = new ArrayList<UserChatroomMember>(members);
				notifyDataSetChanged();
			}
		}
		
		public void addGroupMembers(List<UserChatroomMember> members){
			if(members != null){
				if(mMemberDataSet == null){
					mMemberDataSet = new ArrayList<UserChatroomMember>();
				}
				mMemberDataSet.addAll(members);
			}
		}
		
		@Override
		public int getCount() {
			return mMemberDataSet.size();
		}

		@Override
		public UserChatroomMember getItem(int position) {
			return mMemberDataSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the member's record id.
			return mMemberDataSet.get(position).getRecordId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView passes one, and rebinds the member and
			// username and starts a fresh image download on every call.
			GroupChatInfoCellView cellView = (GroupChatInfoCellView) 
					(convertView == null ? new GroupChatInfoCellView(GroupChatInfoActivity.this) : convertView);
			UserChatroomMember member = getItem(position);
			cellView.setMember(member);
			cellView.setMemberUsername(member.getUsername());
			cellView.loadUserProfileImage(member.getUserId());
			return cellView;
		}
		
	}
}
