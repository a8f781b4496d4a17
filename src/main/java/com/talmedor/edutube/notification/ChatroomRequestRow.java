/*
 * A list row that inflates row_chatroom_request into itself and shows a timestamp, an action text,
 * and accept and decline buttons. setType and setButtonVisibility both show or hide the two
 * buttons together. A click on either button is passed to the listener together with the request
 * given through setRequest. Clicks are ignored while no request is set.
 */
package com.talmedor.edutube.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.UserChatroomRequest;

public class ChatroomRequestRow extends RelativeLayout implements View.OnClickListener {
    public static final String DEBUG_TAG = ChatroomRequestRow.class.getSimpleName();
    
    /**
     * mType starts at 0, which matches neither constant. So the first setType call with either
     * type always applies its button visibility.
     */
    public static final int TYPE_HISTORY = 1;
    public static final int TYPE_NEW_REQUEST = 2;
    
    private UserChatroomRequest mRequest;
    
    private int mType;
    
    private TextView mTimestampText, mActionText;
    private ImageButton mAcceptButton, mDeclineButton;
    
    private ChatroomRequestRowListener mListener;
    
    public ChatroomRequestRow(Context context) {
        this(context, null, 0);
    }
    
    public ChatroomRequestRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end up here, so setupView runs exactly once for each row.
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout.
     */
    public ChatroomRequestRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setupView();
    }
    
    public UserChatroomRequest getRequest() {
        return mRequest;
    }

    public void setRequest(UserChatroomRequest request) {
        this.mRequest = request;
    }
    
    public void setListener(ChatroomRequestRowListener listener) {
        this.mListener = listener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_chatroom_request, this, true);
        
        mTimestampText = (TextView)findViewById(R.id.notification_timestamp);
        mActionText = (TextView)findViewById(R.id.notification_action);
        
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
        // An unchanged type is skipped. If setButtonVisibility has since changed the buttons,
        // calling setType again with the same type will not restore them.
        if (mType != type) {
            mType = type;
            switch (mType) {
            case TYPE_NEW_REQUEST:
                mAcceptButton.setVisibility(View.VISIBLE);
                mDeclineButton.setVisibility(View.VISIBLE);
                break;
            case TYPE_HISTORY:
                mAcceptButton.setVisibility(View.GONE);
                mDeclineButton.setVisibility(View.GONE);
                break;
            }
        }
    }
    
    /**
     * Overrides the visibility chosen by setType without changing mType.
     */
    public void setButtonVisibility(boolean visibility) {
        if (visibility) {
            mAcceptButton.setVisibility(View.VISIBLE);
            mDeclineButton.setVisibility(View.VISIBLE);
        } else {
            mAcceptButton.setVisibility(View.GONE);
            mDeclineButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Without a request a click does nothing. With one, the listener set through setListener
        // is called directly.
        if (mRequest != null) {
            // The clicked button is identified by its view id from the inflated layout.
            switch (v.getId()) {
            case R.id.notification_accept:
                mListener.onAcceptButtonClicked(mRequest);
                break;
            case R.id.notification_decline:
                mListener.onDeclineButtonClicked(mRequest);
                break;
            }
        }
    }
    
    public interface ChatroomRequestRowListener {
        public void onAcceptButtonClicked(UserChatroomRequest request);
        public void onDeclineButtonClicked(UserChatroomRequest request);
    }
}
