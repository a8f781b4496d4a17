/*
 * Row view for one chat in the list, showing the target's name, a summary of the last message, a
 * read-state icon and a profile or chatroom image. The adapter binds a ChatCellData with
 * updateViewContent, starts the image download with loadTargetProfileImage and sets the click
 * listener. Taps on the row or on the image go to that listener along with the bound chat target.
 * Because rows are recycled, each bind replaces the stored cell data and everything shown.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserImageDownloadTask;

public class ChatListRow extends RelativeLayout implements View.OnClickListener {

	public static final String DEBUG_TAG = ChatListRow.class.getSimpleName();
	
	private ImageView mProfileImageView;
	private ImageView mHelloIconImageView;
	
	private TextView mChatTargetTextView;
	private TextView mLastMessageTextView;
	
	private FriendListRowListener mListener;
	
	/**
	 * Set by updateViewContent; onClick and setHelloIcon read it, so a row must be bound before
	 * either of them runs.
	 */
	private ChatCellData mChatCellData;
	
	public interface FriendListRowListener {
		public void onRowClicked(Object chatTarget);
		public void onIconClicked(Object chatTarget);
	}
	
	public void setListener(FriendListRowListener listener) {
		mListener = listener;
	}
	
    public ChatListRow(Context context) {
        this(context, null, 0);
    }
 
    public ChatListRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    /**
     * Every constructor ends here, so each row instance inflates its layout and sets its click
     * handlers once.
     */
    public ChatListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // RelativeLayout and the findViewById calls below find them.
        inflater.inflate(R.layout.row_friend_list, this, true);
    	
        mProfileImageView = (ImageView) findViewById(R.id.chatlist_row_profile_icon);
        mChatTargetTextView = (TextView) findViewById(R.id.chatlist_row_user_name);
        mLastMessageTextView = (TextView) findViewById(R.id.chatlist_row_last_message);
        mHelloIconImageView = (ImageView) findViewById(R.id.chatlist_row_icon_hi);
        
        // The row and its profile image share this listener; onClick tells them apart by view id.
        this.setOnClickListener(this);
        mProfileImageView.setOnClickListener(this);
    }
    
    
    public void updateViewContent(ChatCellData cellData) {
    	// Stored first because setHelloIcon reads mChatCellData rather than its own argument.
    	mChatCellData = cellData;
    	
    	setChatTargetDisplayText(cellData.getChatTarget().getDisplayName());
    	
    	setLastMessage(cellData.getMsgText(), cellData.getMsgType());
    	setHelloIcon(cellData.isRead());
    }
    
    /**
     * Because we need to be able to load multiple type of ChatTarget, Friend and ChatRoom
     */
    public void loadTargetProfileImage(ChatTarget chatTarget) {
    	// Friends load by friend id and chatrooms by room id; any other target type starts no
    	// download and leaves the image view unchanged.
    	if (chatTarget instanceof UserFriend) {
    		UserFriend friend = (UserFriend) chatTarget;
    		loadUserProfileImage(friend.getFriendId());
    	}
    	else if (chatTarget instanceof UserChatroom){
    		UserChatroom chatroom = (UserChatroom) chatTarget;
    		loadChatroomIconImage(chatroom.getRoomId());
    	}
    }

    /**
     * Both loaders set the image view, the placeholder and the failure drawable before execute;
     * they differ in task type and in failure drawable, a default profile here versus a group head
     * for chatrooms.
     */
    private void loadUserProfileImage(int userId) {
    	
		ImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, 1);
		task.setFadeInOnComplete(false);
		task.setFailedResId(R.drawable.common_default_profile);
		task.setImageView(mProfileImageView);
		task.setPlaceHolderResId(R.drawable.common_default_profile);
		task.setShowLoadingIndicator(false);
		
		task.execute();
    }
    
    private void loadChatroomIconImage(int chatroomId) {
    	
    	ImageDownloadTask task = new ChatroomIconDownloadTask(getContext(), chatroomId);
    	task.setFadeInOnComplete(false);
    	task.setFailedResId(R.drawable.chat_bg_head_group);
    	task.setImageView(mProfileImageView);
    	task.setPlaceHolderResId(R.drawable.common_default_profile);
    	task.setShowLoadingIndicator(false);

    	task.execute();
    	
    }
    
	/////////////////////////////// onClick /////////////////////////////
	@Override
	public void onClick(View v) {
		// The profile icon's id goes to onIconClicked; any other view, which here is the row
		// itself, goes to onRowClicked.
		switch (v.getId()) {
		case R.id.chatlist_row_profile_icon:
			// Do the profile view.
			mListener.onIconClicked(mChatCellData.getChatTarget());
			
			break;
		default:
			//go to chat of the row.
			mListener.onRowClicked(mChatCellData.getChatTarget());
			break;
		}
	}
	
	
	private void setChatTargetDisplayText(String userName) {
		if (mChatTargetTextView != null) {
			mChatTargetTextView.setText(userName);
		}
	}
	
	// 1 text, 2 image, 3 video, 4 audio, 101 sticker
	private void setLastMessage(String lastMessage, int msgType) { 
		
		if (mLastMessageTextView != null) {
			// A message type outside the five cases leaves the text empty. Example: an image
			// message shows the localized image label instead of any message text.
			String displayText = "";
			switch(msgType) {
			case ChatMessage.TYPE_TEXT:
				displayText = lastMessage;
				
				break;
			case ChatMessage.TYPE_IMAGE:
				displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_IMAGE);
				break;
			case ChatMessage.TYPE_VIDEO:
				displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_VIDEO);
				break;
			case ChatMessage.TYPE_AUDIO:
				displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_AUDIO);
				break;
			case ChatMessage.TYPE_STICKER:
				displayText = getContext().getString(R.string.CHAT_LAST_MESSAGE_STICKER);
				break;
			}
			
			mLastMessageTextView.setText(displayText);
		}
	}
	
	private void setHelloIcon(boolean isRead) {
		if (mHelloIconImageView != null) {
			int icon;
			// The icon is blue only when the chat is unread and its last-message text is not
			// empty; read chats and chats with empty text show grey.
			if (!isRead && !BZUtils.isNullOrEmptyString(mChatCellData.getMsgText())) {
				icon = R.drawable.friend_hi_blue;
			}
			else {
				icon = R.drawable.friend_hi_grey;
			}
			
			mHelloIconImageView.setImageDrawable(getResources().getDrawable(icon)); 
		}
	}
	
}
