/*
 * Shows the user's coin count and a button whose clicks go to a listener, inflating its children
 * from a layout resource when constructed. The host pushes the amount in through setCoinAmount and
 * registers a ProfileInfoViewCallback with setCallback. Button presses reach that callback only
 * while one is set, so clicks before registration are dropped.
 */
package com.talmedor.edutube.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class ProfileInfoView extends LinearLayout {

    /**
     * Optional listener that may stay null, in which case the button does nothing.
     */
    private ProfileInfoViewCallback mCallback;

    private TextView mCoinTitle;
    private TextView mCoinAmount;
    
    private ImageButton mToBeTutorButton;
    
    
    public ProfileInfoView(Context context) {
        this(context, null, 0);
    }

    public ProfileInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    private void setupView() {
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children part of this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_profile_info, this, true);
        
        mCoinTitle = (TextView) findViewById(R.id.profile_info_coins_title);
        mCoinTitle.setText(getResources().getString(R.string.MENU_MY_COINS));
        
        mCoinAmount = (TextView) findViewById(R.id.profile_info_coins_amount);
        
        mToBeTutorButton = (ImageButton) findViewById(R.id.profile_info_be_tutor_button);
        mToBeTutorButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onJoinUsClick();
                }
            }
        });
    }
    
    /**
     * Shows the plain integer with no grouping, so 250 is displayed as "250".
     */
    public void setCoinAmount(int amount) {
        mCoinAmount.setText(String.valueOf(amount));
    }

    public ProfileInfoViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ProfileInfoViewCallback callback) {
        this.mCallback = callback;
    }

    public interface ProfileInfoViewCallback {
        void onJoinUsClick();
    }
}
