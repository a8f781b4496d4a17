/*
 * A chat list header row that inflates its date-header layout into itself when constructed and
 * shows whatever string setDate receives in its single TextView.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class ChatMessageHeaderView extends RelativeLayout {
    public static final String DEBUG_TAG = ChatMessageHeaderView.class.getSimpleName();

    private TextView    mDateTextView;

    /**
     * View constructor
     */
    public ChatMessageHeaderView(Context context) {
        // Every constructor leads into the three-argument one, so the layout is inflated exactly
        // once, whichever constructor is used.
        this(context, null, 0);
    }

    public ChatMessageHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    /**
     * Set up the view
     */
    private void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true adds the inflated children straight to this
        // view, so the findViewById lookup below can reach the date text view.
        layoutInflater.inflate(R.layout.view_chat_message_header, this, true);

        // Find the views
        mDateTextView = (TextView) findViewById(R.id.chat_message_header_date);
    }

    /**
     * Configure the text to show inside
     */
    public void setDate(String dateString) {
        mDateTextView.setText(dateString);
    }

}
