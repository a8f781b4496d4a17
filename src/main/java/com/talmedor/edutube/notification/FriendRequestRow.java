/*
 * Renders one friend-request list entry: a timestamp, an action sentence, and accept and decline
 * buttons. setType shows the buttons for a new request and hides them for history entries. onClick
 * forwards a button press, together with the bound request, to the listener. A caller binds the
 * request and listener for each position before clicks can be delivered.
 */
package com.talmedor.edutube.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.user.UserFriendRequest;

public class FriendRequestRow extends RelativeLayout implements View.OnClickListener{

    public static final int TYPE_HISTORY = 1;
    public static final int TYPE_NEW_REQUEST = 2;

    public static final String DEBUG_TAG = FriendRequestRow.class.getSimpleName();

    /**
     * Both callbacks receive the request bound to the row at the time of the click.
     */
    public interface FriendRequestRowListener {
        public void onAcceptButtonClicked(UserFriendRequest request);
        public void onDeclineButtonClicked(UserFriendRequest request);
    }

    /**
     * Starts at 0, which matches neither constant, so the first setType with 1 or 2 always applies
     * visibility.
     */
    private int mType;
    private ImageView mSeparator;
    private TextView mTimestampText;
    private TextView mActionText;
    private ImageButton mAcceptButton;
    private ImageButton mDeclineButton;

    private FriendRequestRowListener mListener;
    private UserFriendRequest mFriendRequest;

    public FriendRequestRow(Context context) {

        this(context, null, 0);

    }

    public FriendRequestRow(Context context, AttributeSet attributeSet) {

        this(context, attributeSet, 0);

    }

    public FriendRequestRow(Context context,  AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupView();
    }

    public UserFriendRequest getFriendRequest() {
        return mFriendRequest;
    }

    public void setFriendRequest(UserFriendRequest friendRequest) {
        mFriendRequest = friendRequest;
    }

    public void setListener(FriendRequestRowListener listener) {
        mListener = listener;
    }

    private void setupView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_friend_request, this, true);

        mTimestampText = (TextView)findViewById(R.id.notification_timestamp);
        mActionText = (TextView)findViewById(R.id.notification_action);
        mSeparator = (ImageView)findViewById(R.id.notification_separator);
        mAcceptButton = (ImageButton)findViewById(R.id.notification_accept);
        mDeclineButton = (ImageButton)findViewById(R.id.notification_decline);


        mAcceptButton.setOnClickListener(this);
        mDeclineButton.setOnClickListener(this);

    }

    public void setTimestamp(String timestamp) {
        mTimestampText.setText(timestamp);
    }

    public void setAction(String action) {
        mActionText.setText(action);
    }

    public void setType(int type) {

        // Skips the work when the type is unchanged. setButtonVisibility doesn't update mType, so
        // a later setType with the same value keeps whatever visibility it set.
        if (mType != type) {
            mType = type;

            // Other values still update mType but leave the buttons alone.
            switch (mType) {
                case TYPE_HISTORY:
                    mAcceptButton.setVisibility(View.GONE);
                    mDeclineButton.setVisibility(View.GONE);
                    break;

                case TYPE_NEW_REQUEST:
                    mAcceptButton.setVisibility(View.VISIBLE);
                    mDeclineButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void setButtonVisibility(boolean visible) {
        if (visible) {
            mAcceptButton.setVisibility(View.VISIBLE);
            mDeclineButton.setVisibility(View.VISIBLE);
        }
        else {
            mAcceptButton.setVisibility(View.GONE);
            mDeclineButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Clicks do nothing until a request is bound. Once one is, the listener is called without
        // a null check, so it must be set too.
        if (mFriendRequest != null) {
            // Both buttons share this handler, so the view id picks the callback.
            switch (view.getId()) {

                case R.id.notification_accept:
                    mListener.onAcceptButtonClicked(mFriendRequest);
                    break;

                case R.id.notification_decline:
                    mListener.onDeclineButtonClicked(mFriendRequest);
                    break;
            }
        }
    }
}
