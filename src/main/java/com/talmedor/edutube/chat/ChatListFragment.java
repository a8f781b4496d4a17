/*
 * Shows the user's chats with friends and chatrooms in a searchable list and keeps it current from
 * local broadcasts. onCreate registers a receiver for sync, login, logout, message, chatroom and
 * friend-removal actions, and most of them end in loadChats. Once ChatManager reports a ready
 * session, loadChats builds the cell data off the main thread, filters it by the current search
 * keyword and hands the result to FriendListAdapter. The search bar only stores the keyword and
 * reloads, so filtering happens during each load rather than over the rows already shown. Row taps
 * come back through ChatListRow's listener and open a friend chat or group chat screen.
 */
package com.talmedor.edutube.chat;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * User will be able to check all of his message.
 */
public class ChatListFragment extends Fragment implements ChatListRow.FriendListRowListener, View.OnClickListener, SearchBar.OnTextChangedListener{

	public static final String DEBUG_TAG = ChatListFragment.class.getSimpleName();
	
	private SearchBar mSearchBar;
	private ImageButton mCreateGroupButton;
	private ListView mFriendListView;
	
	private FriendListAdapter mFriendListAdapter;

	/**
	 * Created in onCreate and unregistered in onDestroy; the same instance must reach both calls,
	 * or unregistering would not remove this registration.
	 */
	private MessageReceiver mMessageReceiver;
	
	private IntentFilter mMessageFilter;
	
	/**
	 * Last text from the search bar; it stays null until the user types, and null or empty makes
	 * loadChats keep every row that has a display name.
	 */
	private String mCurrentSearchKeyword;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.v(DEBUG_TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v(DEBUG_TAG, "onCreate(Bundle savedInstanceState)");
		
		// Register broadcast
		mMessageReceiver = new MessageReceiver();
		// Every action added here also needs a branch in MessageReceiver.onReceive; an action
		// added only here is delivered but ignored.
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGOUT");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_CREATE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE");
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DID_REMOVE");
		// Registering in onCreate rather than onStart keeps updates arriving while the fragment is
		// stopped, until onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(DEBUG_TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
		
		View rootView = inflater.inflate(R.layout.fragment_chatlist, container, false);
		
		mSearchBar = (SearchBar)rootView.findViewById(R.id.chatlist_search_bar);
		mCreateGroupButton = (ImageButton)rootView.findViewById(R.id.chatlist_invite_button);
		mFriendListView = (ListView)rootView.findViewById(R.id.chatlist_friend_list);
		
		// The adapter starts empty and is filled when the loading task finishes; if the session is
		// not ready yet, it stays empty until a login or sync broadcast triggers another load.
		mFriendListAdapter = new FriendListAdapter();
		mFriendListView.setAdapter(mFriendListAdapter);
		
		mCreateGroupButton.setOnClickListener(this);
		mSearchBar.setTextChangedListener(this);
		
		loadChats();
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
 	}

	private void loginChatFramework() {
		AppManager.getInstance(getActivity()).loginQbChat();
	}
	
	private void onUserLoggedOut() {
		AppManager.getInstance(getActivity()).logoutQbChat();
	}
	
	private void onUserLoggedIn() {
		// after user logged then we will load the list.
		loadChats();
	}
	
	/**
	 * Does nothing while ChatManager reports the session as not ready, so calls made before chat
	 * login leave the list unchanged. Each call starts its own task, and the adapter shows
	 * whichever result is posted last.
	 */
	private void loadChats() {
		if (ChatManager.getInstance(getActivity()).isQbSessionReady()) {
			AsyncTask<Void, Void, List<ChatCellData>> loadingTask = new AsyncTask<Void, Void, List<ChatCellData>>() {
				@Override
				protected List<ChatCellData> doInBackground(Void... params) {
					// Runs off the main thread; the full list is loaded every time and then
					// narrowed by the keyword this field holds at that moment.
					List<ChatCellData> friendCellDatas = AppManager.getInstance(getActivity()).loadAllChatCellData();
					
					return filterFriends(friendCellDatas, mCurrentSearchKeyword);
				}
				
				@Override
				protected void onPostExecute(List<ChatCellData> result) {
					super.onPostExecute(result);
					
					// Runs back on the main thread; updateDataSet copies the list, so the adapter
					// does not share it with this task.
					mFriendListAdapter.updateDataSet(result);
				}
			};
			loadingTask.execute();
		}
	}
	

	private void loadImagesForOnScreenCells() {
		
	}

	private void onSearchFieldTextChanged() {
	}

	/**
	 * Keeps a row only when its target's display name is not null or empty; with no keyword every
	 * such row passes, otherwise the test is a case-insensitive substring match. Example: keyword
	 * "an" keeps "Anna" and "Dan" but drops "Bob" and any row with an empty name. Input order is
	 * kept.
	 */
	private List<ChatCellData> filterFriends(List<ChatCellData> chatCellDatas, String searchText) {
		List<ChatCellData> filteredChatCellDatas = new ArrayList<ChatCellData>();
		
		for (ChatCellData ccd : chatCellDatas) {
			String displayname = ccd.getChatTarget().getDisplayName();
			if (!BZUtils.isNullOrEmptyString(displayname)) {
				if (BZUtils.isNullOrEmptyString(searchText)) {
					filteredChatCellDatas.add(ccd);
				}
				else {
					if (displayname.toLowerCase().contains(searchText.toLowerCase())) {
						filteredChatCellDatas.add(ccd);
					}
				}
			}
		}
		return filteredChatCellDatas;
	}
	
	/**
	 * Reloads the list when a friend was removed successfully.
	 */
	private void onFriendRemoved(boolean isSuccess) {
		if (isSuccess) {
			loadChats();
		}
	}
	
	
	private void showCreateGroup() {
		Intent intent = new Intent(getActivity(), GroupChatCreateActivity.class);
		startActivity(intent);
	}
	
	private void showFriendChat(UserFriend friend) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// putExtra accepts UserFriend only because it is Serializable or Parcelable; the receiving
		// activity must read it under the same "friend" key.
		intent.putExtra("friend", friend);

		startActivity(intent);
        // Called right after startActivity so the slide animation applies to this transition.
        getActivity().overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	private void showGroupChat(UserChatroom chatroom) {
		Intent intent = new Intent(getActivity(), GroupChatActivity.class);
		// The chatroom travels under the "chatroom" key, which GroupChatActivity must use to read
		// it.
		intent.putExtra("chatroom", chatroom);
		
		startActivity(intent);
		getActivity().overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	/**
	 * ListView Adapter
	 */
	private class FriendListAdapter extends BaseAdapter {
		
		/**
		 * updateDataSet replaces this list instead of changing it in place; getCount and getItem
		 * read it by position.
		 */
		private List<ChatCellData> mFriendCellDataList;
		
		public FriendListAdapter() {
			mFriendCellDataList = new ArrayList<ChatCellData>();
		}
		
		public FriendListAdapter(List<ChatCellData> cellData) {
			updateDataSet(cellData);
		}
		
		/**
		 * Copies the given list so the adapter keeps its own instance.
		 */
		public void updateDataSet(List<ChatCellData> cellData) {
			// A null result is shown as an empty list instead of failing later in getCount.
			if (null == cellData) {
				cellData = new ArrayList<ChatCellData>();
			}
			
			mFriendCellDataList = new ArrayList<ChatCellData>(cellData);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mFriendCellDataList.size();
		}

		@Override
		public ChatCellData getItem(int position) {
			return mFriendCellDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatListRow chatListRow;
			// Rows are recycled: a reused convertView is cast back to ChatListRow, so every value
			// set below must be set again for each position, or the previous row's name, message,
			// image, listener or tag would show through.
			if (null == convertView) {
				chatListRow = new ChatListRow(getActivity());
			}
			else {
				chatListRow = (ChatListRow) convertView;
			}
			
			 ChatCellData cellData = getItem(position);
			 
			 chatListRow.updateViewContent(cellData);
			 // Starts a new image download each time a row is bound, recycled rows included.
			 chatListRow.loadTargetProfileImage(cellData.getChatTarget());
			 chatListRow.setListener(ChatListFragment.this);
			 
			 chatListRow.setTag(cellData);
			 
			return chatListRow;
		}
		
		
	}
	
	/**
	 * Broadcast Receiver
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Actions are compared ignoring case against the same strings that onCreate registers.
			String action = intent.getAction();
			
			// userdata
			if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
	            loginChatFramework();
			}
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGOUT")) {
				onUserLoggedOut();
			}
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN")) {
				onUserLoggedIn();
			}
			// chat data sync
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC")) {
				loadChats();
			}
			// chat message
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE")) {
				loadChats();
			}
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
				loadChats();
			}
			// chatroom
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_CREATE")
					|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE")
					|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE")) {
				// Chatroom events reload the list only when the sender set "success" to true; a
				// missing extra counts as failure.
				boolean isSuccess = intent.getBooleanExtra("success", false);
				if (isSuccess) loadChats();
			}
			// friend
			else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DID_REMOVE")) {
				// As with chatroom events, a missing "success" extra counts as failure and no
				// reload happens.
				boolean isSuccess = intent.getBooleanExtra("success", false);
				onFriendRemoved(isSuccess);
			}

		}
		
	}

	/////////////////////////// OnClickListener ////////////////////
	@Override
	public void onClick(View v) {
		// Compared by reference; in this file, the create-group button is the only view given this
		// fragment as its click listener.
		if (v == mCreateGroupButton) {
			showCreateGroup();
		}
	}

	/////////////////////////////// onRowClicked /////////////////////////////////////
	/**
	 * Row Clicked -> to Chat
	 */
	@Override
	public void onRowClicked(Object chatTarget) {
		// The target's type picks the screen: a UserFriend opens ChatActivity, a UserChatroom
		// opens GroupChatActivity, and any other type is ignored.
		if (chatTarget instanceof UserFriend) {
			Log.v(DEBUG_TAG, "Go to conversation with " + ((UserFriend) chatTarget).getUsername());
			
			UserFriend friend = (UserFriend) chatTarget;
			showFriendChat(friend);
		}
		else if (chatTarget instanceof UserChatroom) {
			Log.v(DEBUG_TAG, "Go to chatroom" + ((UserChatroom)chatTarget).getName());
			UserChatroom chatroom = (UserChatroom) chatTarget;
			showGroupChat(chatroom);
			
		}
	}

	
	////////////////////////////////// onIconClicked ///////////////////////////////////////////////
	/**
	 * Icon Clicked -> Profile or chatinfo
	 */
	@Override
	public void onIconClicked(Object chatTarget) {
		
		if (chatTarget instanceof UserFriend) {
			Log.v(DEBUG_TAG, "Go to profile of " + ((UserFriend) chatTarget).getUsername());
			
		}
		else if (chatTarget instanceof UserChatroom) {
			Log.v(DEBUG_TAG, "Go to info page of " + ((UserChatroom)chatTarget).getName());
		}
		
	}

	//////////////////////// OnTextChangedListener /////////////////////////////////////
	@Override
	public void onTextChanged(String searchString) {
		// Stored before loading because the background task reads this field when it runs;
		// clearing the text to empty lists every named chat again.
		mCurrentSearchKeyword = searchString;

		loadChats();
	}
}
