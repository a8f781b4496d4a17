/*
 * Wraps a single-line EditText that fills the bar's width, and reports the full text to one
 * listener after each edit. The TextWatcher built in setupView reads the listener field at the
 * moment of each change, so a listener set or cleared later takes effect from the next edit on.
 */
package com.talmedor.edutube.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A one-line search field placed from XML. Every change of its text is passed to the listener
 * as the whole current text.
 */
public class SearchBar extends LinearLayout {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * Created once in setupView; getEditText hands out this same instance.
     */
    private EditText mEditText;
    private OnTextChangedListener mTextChangedListener;

    public SearchBar(Context context) {
        this(context, null);
    }

    /**
     * The constructor used when the bar is inflated from a layout; the one-argument constructor
     * routes here with null attributes.
     */
    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Null stops the notifications.
     */
    public void setTextChangedListener(OnTextChangedListener listener) {
        mTextChangedListener = listener;
    }

    private void setupView() {
        mEditText = new EditText(getContext());
        mEditText.setSingleLine(true);
        addView(mEditText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only the after-change callback reports, so the listener gets the finished text; text
            // set from code through setText passes through here as well.
            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangedListener != null) {
                    mTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
    }
}
