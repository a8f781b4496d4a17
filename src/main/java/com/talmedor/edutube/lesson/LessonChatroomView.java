/*
 * Compound view holding one button, whose label is set to the enter-chatroom string when the view
 * is built. A click on the button is passed to the LessonChatroomViewListener registered with
 * setListener, so the owning screen decides what entering the chat room does.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

public class LessonChatroomView extends RelativeLayout implements View.OnClickListener
{
    public static final String DEBUG_TAG = LessonChatroomView.class.getSimpleName();

    private static final int RES_ID_ENTER_CHATROOM = R.string.LESSON_ENTER_CHATROOM;

    private Button mChatroomButton;
    /**
     * Must be set with setListener before the button can be clicked, because onClick calls it
     * without a null check.
     */
    private LessonChatroomViewListener mListener;

    public LessonChatroomView(Context context)
    {
        this(context, null, 0);
    }

    public LessonChatroomView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LessonChatroomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setListener(LessonChatroomViewListener _listener)
    {
        mListener = _listener;
    }

    private void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_lesson_chatroom, this, true);
        mChatroomButton = (Button) findViewById(R.id.lesson_chatroom_button);
        mChatroomButton.setOnClickListener(this);
        // Runs after mChatroomButton is assigned, so the null check in setChatroomButtonText
        // passes here.
        this.setChatroomButtonText(getContext().getString(RES_ID_ENTER_CHATROOM));
    }

    private void setChatroomButtonText(String buttonText)
    {
        if (mChatroomButton != null)
        {
            mChatroomButton.setText(buttonText);
        }
    }

    /**
     * Only the chatroom button registers this listener; the switch on the view id passes only that
     * button's clicks to the listener.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lesson_chatroom_button:
                mListener.onLessonChatroomButtonClicked();
                break;
        }
    }

    /**
     * Callback the owning screen implements to respond when the chatroom button is pressed.
     */
    public interface LessonChatroomViewListener
    {
        public void onLessonChatroomButtonClicked();
    }
}
