/*
 * Outgoing-message form of the chat row. It only supplies the layout: it inflates the outgoing
 * message layout into itself and points each shared field of ChatMessageView at a view in it,
 * leaving all binding and click handling to the base class. Because the base constructor calls
 * setupView, these lookups finish before any configureCellWithMessage call.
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

public class ChatOutgoingMessageView extends ChatMessageView {
    public static final String DEBUG_TAG = ChatMessageView.class.getSimpleName();

    /**
     * View constructor
     */
    public ChatOutgoingMessageView(Context context) {
        this(context, null, 0);
    }

    public ChatOutgoingMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatOutgoingMessageView(Context context, AttributeSet attrs, int defStyle) {
        // Adds nothing after super, since the base constructor already calls setupView below.
        super(context, attrs, defStyle);
    }

    @Override
    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_chat_message_out, this, true);

        // Find the views
        mUsernameTextView = (TextView) findViewById(R.id.chat_message_username);
        mTimestampTextView = (TextView) findViewById(R.id.chat_message_timestamp);
        mMessageContentTextView = (TextView) findViewById(R.id.chat_message_text_view);
        mMessageContentImageView = (ImageView) findViewById(R.id.chat_message_image);
        mUserIconImageView = (ImageView) findViewById(R.id.chat_message_icon);
        // Every one of these ids must exist in the layout, because the base class uses the bubble
        // and the progress bar without null checks.
        mChatBubble = (RelativeLayout) findViewById(R.id.chat_message_content_wrapper);
        mProgressBar = (ProgressBar) findViewById(R.id.chat_message_loading_progress);
    }

}
