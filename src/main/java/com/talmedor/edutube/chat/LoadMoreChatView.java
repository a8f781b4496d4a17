/*
 * A footer for chat history with a load-more button, a status text and a progress spinner.
 * toggleState switches it between an idle state, where loading is possible, and a busy state. Taps
 * on the button are forwarded to a listener, which does the actual loading.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class LoadMoreChatView extends RelativeLayout implements View.OnClickListener
{
    public static final String DEBUG_TAG = LoadMoreChatView.class.getSimpleName();

    public interface LoadMoreButtonListener
    {
        void onLoadMoreButtonClicked();
    }

    /**
     * Public, so it can also be assigned directly instead of through setListener; while it is
     * null, button taps do nothing.
     */
    public LoadMoreButtonListener mListener;

    private Button mLoadMoreButton;
    private TextView mLoadMoreTextView;
    private ProgressBar mLoadMoreProgressBar;

    public LoadMoreChatView(Context context)
    {
        this(context, null);
    }

    public LoadMoreChatView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadMoreChatView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setListener(LoadMoreButtonListener listener)
    {
        this.mListener = listener;
    }

    private void setupView()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_chat_load_more, this, true);

        mLoadMoreButton = (Button) findViewById(R.id.load_more_button);
        mLoadMoreTextView = (TextView) findViewById(R.id.load_more_text);
        mLoadMoreProgressBar = (ProgressBar) findViewById(R.id.load_more_progress_bar);

        mLoadMoreButton.setOnClickListener(this);
    }

    /**
     * true enables the button, shows the load-more text and hides the spinner; false disables the
     * button, shows the loading text and shows the spinner. The disabled button cannot fire while
     * a load is running.
     */
    public void toggleState(boolean isLoadAble)
    {
        mLoadMoreButton.setFocusable(isLoadAble);
        mLoadMoreButton.setFocusableInTouchMode(isLoadAble);
        mLoadMoreButton.setEnabled(isLoadAble);

        mLoadMoreTextView.setText(getContext().getString(isLoadAble ? R.string.CHAT_LOAD_MORE_HISTORY
                : R.string.CHAT_LOADING_HISTORY));
        mLoadMoreProgressBar.setVisibility(isLoadAble ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // Only taps on the button itself are forwarded.
        if (v == mLoadMoreButton && mListener != null)
        {
            mListener.onLoadMoreButtonClicked();
        }

    }

}
