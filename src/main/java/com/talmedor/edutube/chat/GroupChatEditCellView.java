/*
 * Displays one selected friend as a list row with a name, a profile image and a cancel button, and
 * reports cancel taps to a listener along with the friend bound to the row. All three constructors
 * funnel into setupView, which inflates the layout into this view and wires the button. Callers
 * bind the friend, name, image and listener separately, as the activity's adapter does on each
 * getView.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserImageDownloadTask;

public class GroupChatEditCellView extends RelativeLayout implements View.OnClickListener {

    public static final String DEBUG_TAG = ChatListRow.class.getSimpleName();
    
    private TextView mUsernameTextView;
    private ImageView mUserImageView;
    private ImageButton mCancelButton;
    private UserFriend mUserFriend;
    
    private GroupChatEditCellViewListener mListener;
    
    public GroupChatEditCellView(Context context) {
        this(context, null);
    }
    
    public GroupChatEditCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GroupChatEditCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    public UserFriend getUserFriend() {
        return mUserFriend;
    }
    
    public void setUserFriend(UserFriend userFriend) {
        mUserFriend = userFriend;
    }
    
    public void setListener(GroupChatEditCellViewListener listener) {
        mListener = listener;
    }
    
    /**
     * Sets up and initializes child view.
     *
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the layout's children children of this
        // RelativeLayout, which is why the findViewById calls below find them.
        inflater.inflate(R.layout.view_group_chat_edit_cell, this, true);
        
        mUserImageView = (ImageView) findViewById(R.id.group_chat_selected_user_icon);
        mUsernameTextView = (TextView) findViewById(R.id.group_chat_selected_user_name);
        mCancelButton = (ImageButton) findViewById(R.id.group_chat_selected_user_cancel);
        
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Sets displaying username.
     * 
     * @param username
     */
    public void setUsername(String username) {
        if (mUsernameTextView != null && username != null) {
            mUsernameTextView.setText(username);
        }
    }
    
    /**
     * Loads corresponding user profile image of a friend. 
     * @param userId, user id of a specific user.
     */
    public void loadUserProfileImage(int userId) {
        if (mUserImageView != null) {
            // Each call starts a new download task that fills mUserImageView and shows the default
            // profile drawable if the download fails, with no fade-in and no loading indicator.
            UserImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, 1);
            task.setFadeInOnComplete(false);
            task.setFailedResId(R.drawable.common_default_profile);
            task.setImageView(mUserImageView);
            task.setShowLoadingIndicator(false);
            task.execute();
        }
    }
    
    /**
     * This method will be invoked then cancel button was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the cancel button registers this click listener; the friend passed on is whatever
        // setUserFriend last stored, and null if it was never called.
        if (mListener != null) {
            mListener.onCancelButtonClicked(mUserFriend);
        }
    }
    
    /**
     * Interface for listenering actions from {@link GroupChatEditCellView}.
     *
     */
    public interface GroupChatEditCellViewListener {
        public void onCancelButtonClicked(UserFriend userFriend);
    }
}
