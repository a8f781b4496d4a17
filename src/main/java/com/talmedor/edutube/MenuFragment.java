/*
 * Side-menu fragment that shows the current user's name, coin count, profile and cover images and
 * the app version, and passes button taps to its host activity. The host must implement
 * OnButtonClickListener, which is checked in onAttach. A local broadcast receiver lives from
 * onCreate to onDestroy and refreshes the affected parts of the view when user data, images or
 * login state change. On a logout broadcast, it hides the progress dialog and broadcasts a request
 * for the user to log in again.
 */
package com.talmedor.edutube;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.android.library.BZDevice;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

public class MenuFragment extends Fragment
								implements View.OnClickListener
{
	private static final String TAG	= "MenuFragment";
	
	// View
	private ImageView	mCoverImageView 			= null;
	private ImageView	mIconImageView 				= null;
	private TextView	mUsernameLabel 				= null;
	private TextView	mCoinsLabel 				= null;
	private TextView	mNotificationCountText 		= null;
	private TextView	mVersionTextView 			= null;
	private View	 	mCoverView 					= null;
	// --End of view
	
	// Model
	private MessageReceiver		mMessageReceiver	= null;
	private IntentFilter 		mMessageFilter		= null;
	
	// callback
	private OnButtonClickListener mListener = null;
	
	// register Activity to callback if it's a OnButtonClickListener
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	Log.d(TAG, "onAttach");
    	
    	// A host that does not implement the listener fails at attach time, not at the first tap.
    	if (activity instanceof OnButtonClickListener == false)
    		throw new ClassCastException(activity.toString() + " must implemenet OnButtonClickListener");
    	
        mListener = (OnButtonClickListener) activity;
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d(TAG, "onCreate");

    	mMessageReceiver = new MessageReceiver();
    	mMessageFilter = new IntentFilter();
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGOUT");
    	
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");
    	
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ");
    	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ");
    	// Registered on the local broadcast manager, so only broadcasts sent inside this app
    	// through that manager reach the receiver.
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }
    
    // initial layout
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	Log.d(TAG, "onCreateView");
    	
    	View view = inflater.inflate(R.layout.fragment_menu, container, false);
    	
    	mCoverView = view.findViewById(R.id.menu_layout_profile);
		mCoverView.setOnClickListener(this);
    	
    	mCoverImageView = (ImageView)view.findViewById(R.id.menu_image_cover);
    	mIconImageView = (ImageView)view.findViewById(R.id.menu_image_profile);
    	mUsernameLabel = (TextView)view.findViewById(R.id.menu_text_username);
    	mCoinsLabel = (TextView)view.findViewById(R.id.menu_text_coins);
    	mNotificationCountText = (TextView)view.findViewById(R.id.menu_notif_count);
    	mVersionTextView = (TextView)view.findViewById(R.id.menu_version_tag);
    	
    	// version tag
    	String versionString = "version ";
    	versionString += BZDevice.getAppVersionString(getActivity(), "%s");
    	mVersionTextView.setText(versionString);
    	
    	// Setup button references
		int [] buttons = {R.id.menu_button_category, R.id.menu_button_lesson,
				R.id.menu_button_message, R.id.menu_button_settings,
				R.id.menu_button_logout};
		// Every listed id must be an ImageView whose parent is a RelativeLayout, or the casts
		// below throw.
		for(int id : buttons) {
			ImageView imageView = (ImageView)view.findViewById(id);
			imageView.setOnClickListener(this);
			
			// layout listener
			final RelativeLayout parent	= (RelativeLayout)imageView.getParent();
	        ViewTreeObserver observer	= parent.getViewTreeObserver();
	        // Width and height are only known after the first layout pass, so the rounding waits
	        // for it. The listener then removes itself so that it runs only once per parent.
	        observer.addOnGlobalLayoutListener
				(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
				        @Override 
				        public void onGlobalLayout()
				        {
				        	makeRelativeLayoutRounded(parent);
				        	
				        	// Remove after usage
			        		parent.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				        }
					}
				);
		}
        
		updateUserProfileInfo();
		updateNotificationCountNumber();
        return view;
    }
    
    /**
     * Makes the parent square by raising its shorter side's minimum to the longer side, then
     * rounds it with half the longer side. Example: 120 by 80 gives radius 60 and a minimum height
     * of 120, so a square of 120 with radius 60 draws as a circle.
     */
    protected void makeRelativeLayoutRounded(RelativeLayout parent)
    {
    	GradientDrawable shape = new GradientDrawable();
    	
    	int radius, width, height;
    	width	= parent.getWidth();
    	height	= parent.getHeight();
    	
    	if(width > height) {
    		radius	= width / 2;
    		parent.setMinimumHeight(width);
    	}
    	else {
    		radius	= height / 2;
    		parent.setMinimumWidth(height);
    	}
    	
    	shape.setCornerRadius(radius);
    	shape.setColor(getResources().getColor(R.color.menu_button_background));
    	// The border is 4 pixels wide, on top of the fill color.
    	shape.setStroke(4, getResources().getColor(R.color.menu_button_border));
    	parent.setBackground(shape);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log.d(TAG, "onStart");
    	
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.d(TAG, "onResume");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.d(TAG, "onPause");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log.d(TAG, "onStop");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy");

    	// Pairs with the registration in onCreate, so each fragment instance registers exactly
    	// once and unregisters exactly once.
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	Log.d(TAG, "onDetach");
    }
    
    // menu button click
	public void onClick(View view) {
		// The profile area and the listed menu buttons all go to the host with their view id; any
		// other id is only logged.
		switch(view.getId()) 
		{
		case R.id.menu_button_category:
		case R.id.menu_button_lesson:
		case R.id.menu_button_message:
		case R.id.menu_button_settings:
		case R.id.menu_button_logout:
		case R.id.menu_button_celebrity:
		case R.id.menu_button_shop:
		case R.id.menu_layout_profile:
			mListener.onMenuButtonClick(view.getId());
			break;
		default:
			Log.w(TAG, "### Unknown button id: " + view.getId());
			break;
		}
	}
    
    // control interface contract
	public interface OnButtonClickListener 
	{
        public void onMenuButtonClick(int id);
    }
	
	/**
	 * With no current user, the labels and images keep their current contents.
	 */
	private void updateUserProfileInfo()
	{
		User user = AppManager.getInstance(getActivity()).getCurrentUser();
		if(user != null)
		{
			mUsernameLabel.setText(user.getUsername());
			mCoinsLabel.setText(Integer.toString(user.getCoins()));
			
			updateUserProfileImg();
			updateUserCoverImg();
		}
	}
	
	/**
	 * Falls back to the bundled default picture when no stored profile image loads;
	 * updateUserCoverImg does the same for the cover.
	 */
	private void updateUserProfileImg()
	{
		Bitmap bitmap = AppManager.getInstance(getActivity()).loadCurrentUserProfileImg();
		if(bitmap != null)
			mIconImageView.setImageBitmap(bitmap);
		else
			mIconImageView.setImageResource(R.drawable.common_default_profile);
	}

	private void updateUserCoverImg()
	{
		Bitmap bitmap = AppManager.getInstance(getActivity()).loadCurrentUserProfileCover();
		if(bitmap != null)
			mCoverImageView.setImageBitmap(bitmap);
		else
		{
			// Default profile cover
			mCoverImageView.setImageResource(R.drawable.common_default_profile_cover);
		}
			
	}
	
	private void updateNotificationCountNumber()
	{
	}

	/*
	 * Profile Action
	 */
	
	private void onUserLoggedOut(boolean success)
	{
		// Hides the progress dialog, then asks the app, through a local broadcast, to show the
		// login flow.
		DialogUtils.hideProgressDialog();
		// broadcast message_request_user_login
		Intent intent = new Intent();
		intent.setAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
		intent.putExtra("dataObject", true);
		intent.putExtra("dataObjectSecond", false);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	/**
	 * Routes each action by case-insensitive comparison: sync, update and login refresh all
	 * profile info, while image and cover actions refresh only their own view.
	 */
	private class MessageReceiver extends BroadcastReceiver
	{
	    @Override  
        public void onReceive(Context context, Intent intent) {
	    	
	    	String action = intent.getAction();
	    	
	    	if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_UPDATE")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN"))
	    	{
	    		updateUserProfileInfo();
	    	}
	    	else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE"))
	    	{
	    		updateUserProfileImg();
	    	}
	    	else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE"))
	    	{
	    		updateUserCoverImg();
	    	}
	    	else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ")
	    			|| action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ"))
	    	{
	    		// A missing success extra counts as false, so those broadcasts change nothing.
	    		boolean success = intent.getBooleanExtra("success", false);
	    		if(success)
	    			updateNotificationCountNumber();
	    	}
	    	else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGOUT"))
	    	{
	    		boolean success = intent.getBooleanExtra("success", false);
	    		onUserLoggedOut(success);
	    	}
	    }
    }
}
