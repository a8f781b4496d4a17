/*
 * Incoming-message variant of ChatMessageView. setupView inflates the incoming layout into this
 * view and fills the inherited username, timestamp, text, image, icon, bubble and progress fields
 * from its children.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class ChatIncomingMessageView extends ChatMessageView {
    public static final String DEBUG_TAG = ChatIncomingMessageView.class.getSimpleName();

    public ChatIncomingMessageView(Context context) {
        // Both shorter constructors end here with null attributes and style 0.
        this(context, null, 0);
    }

    public ChatIncomingMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatIncomingMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With attachToRoot true the inflated children become children of this view, which is why
        // the findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_chat_message_in, this, true );

        // Each id must be present in the incoming layout, or the matching inherited field is left
        // null.
        mUsernameTextView = (TextView) this.findViewById(R.id.chat_message_username);
        mTimestampTextView = (TextView) this.findViewById(R.id.chat_message_timestamp);
        mMessageContentTextView = (TextView) this.findViewById(R.id.chat_message_text_view);
        mMessageContentImageView = (ImageView) this.findViewById(R.id.chat_message_image);
        mUserIconImageView = (ImageView) this.findViewById(R.id.chat_message_icon);
        mChatBubble = (RelativeLayout) this.findViewById(R.id.chat_message_content_wrapper);
        mProgressBar = (ProgressBar) this.findViewById(R.id.chat_message_loading_progress);
    }

}
