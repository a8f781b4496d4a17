/*
 * Multi-select friend picker for inviting people into a group chat. The caller passes friends to
 * exclude. onStart loads the remaining friends on a background task that builds a check map and an
 * id-to-friend map, both keyed by friend id, which onPostExecute installs along with the list. Row
 * taps flip the check map through the adapter's listener. The header submit button returns the
 * checked friends with RESULT_OK, and back returns no selection.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.UserFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatInviteActivity extends Activity implements HeaderFragment.OnButtonClickListener {

	public static final String DEBUG_TAG = GroupChatInviteActivity.class.getSimpleName();
	public static final String EXCLUDED_FRIENDS = "excluded";
	public static final String SELECTED_FRIENDS = "selected";
	public static final int INTENT_RESULT_CODE = 9201;
	/**
	 * The request code the caller passes to startActivityForResult.
	 */
	public static final int INTENT_REQUEST_CODE = 7462;
	
	private List<UserFriend> mExcludedList;
	
	private HeaderFragment mHeaderFragment;
	private ListView mListView;
	private List<UserFriend> mFriendList;
	private GroupChatInviteAdapter mAdapter;
	/**
	 * Both maps are keyed by friend id and stay null until loading finishes; selection is read
	 * from the check map, not from the ListView's own choice state.
	 */
	private SparseBooleanArray mUserFriendCheckState;
	private Map<Integer, UserFriend> mUserFriendMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mExcludedList = getIntent().getParcelableArrayListExtra(EXCLUDED_FRIENDS);
		// A missing extra means nothing is excluded.
		if(mExcludedList == null){
			mExcludedList = new ArrayList<UserFriend>();
		}
		
		setContentView(R.layout.activity_group_chat_invite);
		mListView = (ListView) findViewById(R.id.group_invite_friend_listview);
		mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_invite_fragment_header);
		mHeaderFragment.setHeaderTitle(getString(R.string.GROUP_CHAT_INVITE_TITLE));
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_SUBMIT);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new GroupChatInviteAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Friends are loaded the first time the screen becomes visible; later returns keep the
		// existing check marks.
		if(mUserFriendMap == null){
			loadUserFriends();
		}
	}
	
	public void loadUserFriends(){
		AsyncTask<Void, Void, List<UserFriend>> loadingTask = new AsyncTask<Void, Void, List<UserFriend>>(){

			private SparseBooleanArray mLoadedCheckState;
			private Map<Integer, UserFriend> mLoadedFriendMap;

			@Override
			protected List<UserFriend> doInBackground(Void... params) {
				// Only the friend ids are taken from the exclusion entries.
				List<Integer> excludedIds = new ArrayList<Integer>();
				for(UserFriend uf: mExcludedList){
					excludedIds.add(uf.getFriendId());
				}
				List<UserFriend> friends = AppManager.getInstance(GroupChatInviteActivity.this)
						.loadAllFriendData(excludedIds);
				// Sized to the friend count, or 0 when the load returns null; every loaded friend
				// starts unchecked.
				mLoadedCheckState = new SparseBooleanArray(friends == null ? 0 : friends.size());
				mLoadedFriendMap = new HashMap<Integer, UserFriend>();
				if(friends == null){
					friends = new ArrayList<UserFriend>();
				} else {
					for(UserFriend friend : friends){
						// These maps are filled on the background thread and handed to the
						// activity on the UI thread in onPostExecute, together with the list.
						mLoadedCheckState.put(friend.getFriendId(), false);
						mLoadedFriendMap.put(friend.getFriendId(), friend);
					}
				}
				
				// A null load becomes an empty list, so the adapter never receives null.
				return friends;
			}

			@Override
			protected void onPostExecute(List<UserFriend> result) {
				super.onPostExecute(result);
				mUserFriendCheckState = mLoadedCheckState;
				// Once this is set, a non-null mUserFriendMap stops onStart from reloading and
				// wiping the check marks.
				mUserFriendMap = mLoadedFriendMap;
				// update friend list
				mAdapter.updateDataSet(result);
			}
			
		};
		loadingTask.execute();
	}
	
	/**
	 * Walks the check map in ascending key order and looks up each checked id in the id map. For
	 * example, states {3:false, 7:true, 12:true} return friends 7 and 12. Before loading finishes,
	 * the null guard yields an empty list, which is still returned with RESULT_OK.
	 */
	public void dismissWithSelectedFriends(){
		ArrayList<UserFriend> selectedFriends = new ArrayList<UserFriend>();
		for(int i=0; mUserFriendCheckState != null && i<mUserFriendCheckState.size(); i++){
			int friendId = mUserFriendCheckState.keyAt(i);
			boolean checkState = mUserFriendCheckState.get(friendId);
			if(checkState){
				UserFriend userFriend = mUserFriendMap.get(friendId);
				selectedFriends.add(userFriend);
			}
		}
		
		// simply return selected friends as a list of UserFriend
		Intent returnIntent = new Intent();
		returnIntent.putParcelableArrayListExtra(SELECTED_FRIENDS, selectedFriends);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onHeaderButtonClick(int headerButtonTag) {
		switch (headerButtonTag) {
		case HeaderFragment.TAG_BACK:
			onBackPressed();
			break;
		case HeaderFragment.TAG_SUBMIT:
			dismissWithSelectedFriends();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds no state of its own: it reads mFriendList and the check map from the activity, and
	 * serves as the click listener for every cell.
	 */
	private class GroupChatInviteAdapter extends BaseAdapter implements GroupChatInviteCellView.GroupChatInviteCellViewListener {

		public GroupChatInviteAdapter(){
			mFriendList = new ArrayList<UserFriend>();
		}
		
		public GroupChatInviteAdapter(List<UserFriend> selectedFriends){
			this();
			mFriendList.addAll(selectedFriends);
		}
		
		public void updateDataSet(List<UserFriend> selectedFriends){
			mFriendList = new ArrayList<UserFriend>(selectedFriends);
			notifyDataSetChanged();
		}
		
		public void addToDataSet(List<UserFriend> selectedFriends){
			mFriendList.addAll(selectedFriends);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mFriendList.size();
		}

		@Override
		public UserFriend getItem(int position) {
			return mFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the friend id, the same key the check map uses.
			return getItem(position).getFriendId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupChatInviteCellView cellView = (GroupChatInviteCellView) 
					(convertView == null ? new GroupChatInviteCellView(GroupChatInviteActivity.this) : convertView);
			UserFriend userFriend = getItem(position);
			cellView.setUserFriend(userFriend);
			cellView.setUsername(userFriend.getDisplayName());
			cellView.loadUserProfileImage(userFriend.getFriendId());
			cellView.setListener(this);
			// The check state is looked up by friend id, not by position, so a recycled row shows
			// the mark for the friend now bound to it.
			boolean checkState = getCheckState(position);
			cellView.setCheckState(checkState);
			return cellView;
		}

		@Override
		public void onUserFriendClicked(UserFriend userFriend) {
			int friendId = userFriend.getFriendId();
			// Flips the stored state; an id missing from the map reads as false and becomes true.
			// The log shows the state from before the flip.
			boolean checkState = mUserFriendCheckState.get(friendId);
			mUserFriendCheckState.put(friendId, !checkState);
			Log.i(DEBUG_TAG, userFriend.getDisplayName() + "/checkState: " + checkState);
		}
		
		private boolean getCheckState(int position){
			UserFriend userFriend = getItem(position);
			int friendId = userFriend.getFriendId();
			return mUserFriendCheckState.get(friendId);
		}
		
	}

}
