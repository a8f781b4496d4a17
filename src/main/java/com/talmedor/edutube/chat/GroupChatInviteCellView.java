/*
 * A selectable friend row for inviting users to a group chat: it inflates a layout with a profile
 * image, a name and a checkbox, and reports taps to a listener. Callers fill it in three separate
 * steps: setUserFriend stores the friend, setUsername shows the name, and loadUserProfileImage
 * starts an image download. A tap on either the row or the checkbox leaves the checkbox toggled
 * once and then passes the stored friend to the listener.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserImageDownloadTask;

public class GroupChatInviteCellView extends RelativeLayout implements View.OnClickListener
{
    public static final String DEBUG_TAG = GroupChatInviteCellView.class.getSimpleName();

    /**
     * Called after every row or checkbox tap, with whatever friend was last given to
     * setUserFriend, which may still be null.
     */
    public interface GroupChatInviteCellViewListener
    {
        void onUserFriendClicked(UserFriend selectedUserFriend);
    }

    private UserFriend mUserFriend;
    private ImageView mUserImageView;
    private TextView mUsernameTextView;
    private ImageButton mSelectedButton;
    private CheckBox mCheckBox;
    private GroupChatInviteCellViewListener mListener;

    public GroupChatInviteCellView(Context context)
    {
        this(context, null);
    }

    public GroupChatInviteCellView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GroupChatInviteCellView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public CheckBox getCheckBox()
    {
        return mCheckBox;
    }

    public void setListener(GroupChatInviteCellViewListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Only stores the friend for click callbacks; the name and image shown are not updated from
     * it.
     */
    public void setUserFriend(UserFriend userFriend)
    {
         mUserFriend = userFriend;
    }

    private void setupView()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below search them.
        mInflater.inflate(R.layout.view_group_chat_invite_cell, this, true);

        mUserImageView = (ImageView) findViewById(R.id.group_chat_invite_user_icon);
        mUsernameTextView = (TextView) findViewById(R.id.group_chat_invite_user_name);
        mCheckBox = (CheckBox) findViewById(R.id.group_chat_invite_checkbox);
        // Both the checkbox and the row itself report to onClick, which tells them apart by the
        // view passed in.
        mCheckBox.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    public void setUsername(String username)
    {
        if (mUsernameTextView != null && username != null)
        {
            mUsernameTextView.setText(username);
        }
    }

    /**
     * The image view gets the default profile drawable if the download fails; no loading indicator
     * or fade is shown.
     */
    public void loadUserProfileImage(int userId)
    {
        if (mUserImageView != null)
        {
            UserImageDownloadTask downloadTask = new UserImageDownloadTask(getContext(), userId, 1);
            downloadTask.setFadeInOnComplete(false);
            downloadTask.setFailedResId(R.drawable.common_default_profile);
            downloadTask.setImageView(mUserImageView);
            downloadTask.setShowLoadingIndicator(false);
            downloadTask.execute();
        }
    }

    public void setCheckState(boolean checked)
    {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void onClick(View v)
    {
        // Only a row tap toggles by hand, because a checkbox tap has already toggled itself;
        // toggling it here as well would undo that tap.
        if(this == v)
        {
            mCheckBox.toggle();
        }

        // Runs after any toggle, so the listener can read the new state through
        // getCheckBox().isChecked().
        if (mListener != null)
        {
            mListener.onUserFriendClicked(mUserFriend);
        }

    }

}
