/*
 * Row view for one group member. It inflates its layout into itself and shows a username label
 * plus a profile image downloaded by user id. The member adapter in GroupChatInfoActivity creates
 * or reuses it and calls setMember, setMemberUsername and loadUserProfileImage for each row.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.user.UserImageDownloadTask;

public class GroupChatInfoCellView extends RelativeLayout {

	public static final String DEBUG_TAG = GroupChatInfoCellView.class.getSimpleName();
	
	private ImageView mMemberImageView;
	private TextView mUsernameTextView;
	
	private UserChatroomMember mMember;
	
	/**
	 * The shorter constructors chain into the three-argument one, so setupView runs once before
	 * any setter, whichever constructor is used.
	 */
	public GroupChatInfoCellView(Context context) {
		this(context, null);
	}
	
	public GroupChatInfoCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupChatInfoCellView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		setupView();
	}
	
	public void setMember(UserChatroomMember member){
		mMember = member;
	}
	
	private void setupView(){
		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated children to this RelativeLayout, so this view's own findViewById
		// finds them.
		inflater.inflate(R.layout.view_group_chat_info_cell, this, true);
		
		mMemberImageView = (ImageView) findViewById(R.id.group_chat_info_user_icon);
		mUsernameTextView = (TextView) findViewById(R.id.group_chat_info_user_name);
	}
	
	public void setMemberUsername(String username){
		if(mUsernameTextView != null){
			mUsernameTextView.setText(username);
		}
	}
	
	public void loadUserProfileImage(int userId){
		if(mMemberImageView != null){
			// Downloads asynchronously into the row's image view and shows the default profile
			// drawable if the download fails.
			UserImageDownloadTask downloadTask = new UserImageDownloadTask(getContext(), userId, 1);
			downloadTask.setFadeInOnComplete(false);
			downloadTask.setFailedResId(R.drawable.common_default_profile);
			downloadTask.setImageView(mMemberImageView);
			downloadTask.setShowLoadingIndicator(false);
			downloadTask.execute();
		}
	}
}
