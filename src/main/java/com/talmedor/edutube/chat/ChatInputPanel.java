/*
 * Chat input bar made of a text box, send, file and sticker buttons, and an embedded sticker view.
 * The constructor inflates the layout, registers this panel as the click handler and hooks focus
 * changes on the text box. onClick forwards each button press to the ChatInputPanelListener. The
 * sticker button also drops text focus, hides the keyboard and toggles the sticker view. Gaining
 * focus in the text box hides the sticker view, so the keyboard and the stickers are not shown
 * together. setListener has to be called before any button is pressed, because onClick uses the
 * listener without a null check.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.shop.PurchasedStickerSet;

import java.util.List;

public class ChatInputPanel extends RelativeLayout implements View.OnClickListener {
    public static final String DEBUG_TAG = ChatInputPanel.class.getSimpleName();

    private ChatInputPanelListener mListener;
    private ChatStickerView mChatStickerView;

    private EditText mEditText;
    private ImageButton mSendButton;
    private ImageButton mFileButton;
    private ImageButton mStickerButton;

    public ChatInputPanel(Context context) {
        this(context, null, 0);
    }

    public ChatInputPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views are inflated in the constructor, so every getter and setter works as soon as the
        // panel exists.
        setupView();
    }


    public ChatStickerView getChatStickerView() {
        return mChatStickerView;
    }

    public void setChatStickerViewListener(ChatStickerView.ChatStickerViewListener listener) {
        // If the layout has no sticker view, the listener is silently dropped.
        if (mChatStickerView != null) {
            mChatStickerView.setListener(listener);
        }
    }

    private void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        layoutInflater.inflate(R.layout.chat_input_panel, this, true );

        mEditText = (EditText) this.findViewById(R.id.chat_input_box);
        mSendButton = (ImageButton) this.findViewById(R.id.chat_input_bar_icon_send);
        mFileButton = (ImageButton) this.findViewById(R.id.chat_input_bar_icon_file);
        mStickerButton = (ImageButton) this.findViewById(R.id.chat_input_bar_icon_emo);
        mChatStickerView = (ChatStickerView) this.findViewById(R.id.chat_sticker_view);

        // add click listeners for the buttons
        mSendButton.setOnClickListener(this);
        mFileButton.setOnClickListener(this);
        mStickerButton.setOnClickListener(this);

        mEditText.clearFocus();
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // text box starts typing, so always hide sticker view
                    mChatStickerView.hide();
                }
            }
        });
    }

    // Event callback
    public void setListener(ChatInputPanelListener listener) {
        this.mListener = listener;
    }

    public String getInputText() {
        return mEditText.getText().toString();
    }

    public void clearInputText() {
        // Clearing the composing text first keeps a pending keyboard composition from surviving
        // the reset to an empty string.
        mEditText.clearComposingText();
        mEditText.setText("");
    }

    public void reloadWithStickerSets(List<PurchasedStickerSet> purchasedStickerSets) {
        mChatStickerView.reloadWithStickerSets(purchasedStickerSets);
    }

    @Override
    public void onClick(View v) {
        if (v == mSendButton) { // send button is clicked
            // No null check: a click before setListener throws a NullPointerException.
            mListener.onSendButtonClicked();

        } else if (v == mFileButton) {
            mListener.onFileButtonClicked();

        } else if (v == mStickerButton) {
            mListener.onStickerButtonClicked();
            // Dropping focus here means the focus listener cannot hide the sticker view again
            // until the box is focused once more.
            mEditText.clearFocus();

            // hide keyboard and toggle sticker view
            AppManager.hideSoftKeyboard((Activity)getContext());

            mChatStickerView.toggleVisibility();
        }
    }

    /**
     * Receives the three button presses; the panel itself handles keyboard and sticker view state.
     */
    public interface ChatInputPanelListener {
        void onSendButtonClicked();
        void onFileButtonClicked();
        void onStickerButtonClicked();
    }
}
