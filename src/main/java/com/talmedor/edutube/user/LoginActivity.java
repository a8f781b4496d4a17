/*
 * Login screen that checks the typed email and password, encodes the password and passes both to
 * AppManager.userLogin, then waits for a local broadcast carrying the result. The broadcast
 * receiver is registered in onStart and unregistered in onStop, so only results that arrive while
 * the activity is started reach onUserLoggedIn. A successful login finishes the activity, and a
 * failed one shows a toast. Two boolean intent extras, read in onCreate, set the flags for guest
 * login and back press.
 */
package com.talmedor.edutube.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.android.library.BZNetwork;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String DEBUG_TAG = "LoginActivity";
	
	public static final String INTENT_KEY_ALLOW_GUEST_LOGIN = "intentAllowGuestLogin";
	public static final String INTENT_KEY_ALLOW_BACK_PRESS = "intentAllowBackPress";
	
	
	/**
	 * Both flags default to false when the launching intent does not carry the extra.
	 */
	private boolean mAllowGuestLogin;
	private boolean mAllowBackPress;
	
	private ImageButton mLoginButton;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(DEBUG_TAG, "onCreate");
		
		setContentView(R.layout.activity_login);
		
		mAllowGuestLogin = getIntent().getBooleanExtra(INTENT_KEY_ALLOW_GUEST_LOGIN, false);
		mAllowBackPress = getIntent().getBooleanExtra(INTENT_KEY_ALLOW_BACK_PRESS, false);
		
		mLoginButton = (ImageButton) findViewById(R.id.login_button);
		
		mUsernameEditText = (EditText) findViewById(R.id.login_username_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
		
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		// The filter admits only the login-result action, and onReceive checks the same string
		// again.
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN");
		
		setupUsernameEditText();
		setupPasswordEditText();
		setupLoginButton();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d(DEBUG_TAG, "onStart");
		
		// Paired with the unregistration in onStop, so a result broadcast while the activity is
		// stopped is not delivered here.
		LocalBroadcastManager 
			.getInstance(this)
			.registerReceiver(mMessageReceiver, mMessageFilter);		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(DEBUG_TAG, "onResume");
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(DEBUG_TAG, "onPause");
	}	
	
	
	@Override
	protected void onStop() {
		// Unregister since the activity is not visible
	    LocalBroadcastManager
	    	.getInstance(this)
	    	.unregisterReceiver(mMessageReceiver);
	    
	    super.onStop();
	    
		Log.d(DEBUG_TAG, "onStop");
	}	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(DEBUG_TAG, "onDestroy");
	}

	
	@Override
	public void onBackPressed() {
		// Unless the launching intent allowed back press, the key is swallowed and the activity
		// stays open; leaving then depends on the finish() call after a successful login.
		if (mAllowBackPress) {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// This activity is the click listener only for the login button (see setupLoginButton), so
		// other views are ignored.
		if (v == mLoginButton) {
			emailLogin();
		}
	}

	
	private void setupUsernameEditText() {
	}
	
	
	private void setupPasswordEditText() {
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Pressing Done in the password field runs the same path as tapping the login
	            // button, and returning true consumes that action; other IME actions fall through
	            // to the default handling.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	                mLoginButton.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}
	
	
	private void setupLoginButton() {
		mLoginButton.setOnClickListener(this);
	}
	
	
	private String getInputStringFromEditText(EditText editText) {
		String returnStr = "";

		// A null field yields an empty string, which the validators then reject.
		if (editText == null) {
			returnStr = "";
			
		} else {
			if (editText instanceof EditText) {
				returnStr = editText.getText().toString();
			}
		}

		return returnStr;							
	}

	
	private boolean isValidAccount(String account) {
		boolean valid = false;

		// TextUtils.isEmpty treats both null and "" as empty, so the email pattern only ever sees
		// non-empty input.
		if (TextUtils.isEmpty(account)) {
			valid = false;
			
		} else {
			valid = Patterns.EMAIL_ADDRESS.matcher(account).matches();
		}
		
		return valid;
	}
	
	
	private boolean isValidPassword(String password) {
		boolean valid = false;

		if (TextUtils.isEmpty(password)) {
			valid = false;
			
		} else {
			Pattern pattern;
		    Matcher matcher;

			// Requires 8 to 16 ASCII letters or digits and nothing else: "abc12345" (8 chars)
			// passes, while "abc1234" (7 chars) and "abc_12345" (underscore) fail.
			final String PASSWORD_PATTERN = "^[a-zA-Z0-9]{8,16}$";

            pattern = Pattern.compile(PASSWORD_PATTERN);		
		    matcher = pattern.matcher(password);
		    
		    valid = matcher.matches();			
		}
		
		return valid;
	}

	
    private void emailLogin() {
    	String account = getInputStringFromEditText(mUsernameEditText);
    	String password = getInputStringFromEditText(mPasswordEditText);

    	// The account is checked before the password, so each tap shows at most one validation
    	// toast.
    	if (!isValidAccount(account)) {
    		DialogUtils.showToastMessage(this, R.string.LOGIN_USERNAME_INVALID, Toast.LENGTH_SHORT, Gravity.CENTER);
    		return;
    	}
    	
    	if (!isValidPassword(password)) {
    		DialogUtils.showToastMessage(this, R.string.LOGIN_PASSWORD_INVALID, Toast.LENGTH_SHORT, Gravity.CENTER);
    		return;
    	}

    	// The password is encoded with the key from string resources, and only the encoded form is
    	// passed to userLogin.
    	String securePassword = BZNetwork.encodeStringWithKey2(password,
				getString(R.string.SECRET_KEY));
    	
		AppManager manager = AppManager.getInstance(this);
		
		// No result is returned here; the outcome arrives later as a broadcast that
		// MessageReceiver forwards to onUserLoggedIn.
		manager.userLogin(account, securePassword);		
    }
	
    
	private void onUserLoggedIn(boolean success, ApiError error) {
		// The progress dialog is dismissed through DialogUtils before either outcome is handled.
		DialogUtils.hideProgressDialog();
		
		if (success) {
			finish();
			
		} else {
			String messageFormat = getString(R.string.LOGIN_FAIL);
			// LOGIN_FAIL is used as a format string that receives the error message; a null error
			// falls back to the generic unknown-error text.
			String errorMsg = (error != null) ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
			String displayMsg = String.format(messageFormat, errorMsg);

			DialogUtils.showToastMessage(this, displayMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
		}			
	}	
	
	
    private class MessageReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN")) {
        		// If the "success" extra is missing the result counts as a failure, and a missing
        		// "error" extra gives null, which onUserLoggedIn handles.
        		boolean success = intent.getBooleanExtra("success", false);
        		ApiError error = (ApiError) intent.getParcelableExtra("error");

        		onUserLoggedIn(success, error);
        	}
        }
    }  	
}
