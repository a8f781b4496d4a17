/*
 * Shares one lesson or badge as a tweet with an attached image, and uses an in-app WebView to
 * authorize when no login is stored. onCreate reads the lesson extra, falls back to the badge
 * extra, and calls checkTokenExist. checkTokenExist either starts TokenGet to fetch a request
 * token and load the authorization page, or goes straight to PostTweet. TokenGet's WebViewClient
 * captures the verifier and starts AccessTokenGet. AccessTokenGet exchanges the request token and
 * verifier, saves the result in default SharedPreferences, and chains PostTweet. The tasks share
 * mTwitterFactory, requestToken, OAuth_verifier and mDialog, so they must run in that order.
 */
package com.talmedor.edutube.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.main.AppManager;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * This Activity is used to share a lesson or a badge to Twitter without download Twitter to local device.
 * Use of twitter4j lib for this purpose
 */
public class TwitterShareActivity extends Activity {
	private static final String DEBUG_TAG = "TwitterShareActivity";
	
    /** Shared preference keys */
    private static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "isTwitterLoggedIn";
    /**
     * Keys under which AccessTokenGet saves the access token and its secret and from which
     * PostTweet rebuilds the token; the isTwitterLoggedIn flag decides whether checkTokenExist
     * skips authorization.
     */
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String ACCESS_TOKEN_SCERET = "accessTokenSceret";
    
    /** Intent flag */
    public static final String BADGE_SHARE = "Badge";

    /**
     * Only one of these is filled: the lesson when the intent carries intentCellData, otherwise
     * the badge; PostTweet chooses its message by testing mLessonCellData for null.
     */
    private LessonCellData mLessonCellData;
    private Badge mBadge;
    
	/* Shared preferences */
	private SharedPreferences mSharedPreferences;
	/**
	 * Shared by all the tasks; the WebViewClient replaces it with a new Sharing dialog once the
	 * verifier is found, and PostTweet dismisses whichever dialog is current.
	 */
	private ProgressDialog mDialog;
	
	/** Operators to Twitter */
	private WebView mAuthWebView;
    private AccessToken accessToken;
    /**
     * Set by TokenGet and kept here so AccessTokenGet can exchange it together with
     * OAuth_verifier.
     */
    private RequestToken requestToken;
    private TwitterFactory mTwitterFactory;  
    private ConfigurationBuilder mConfigurationBuilder;
    /**
     * Stays null if the first request token call throws, which TokenGet's onPostExecute reports as
     * a network or credential error.
     */
    private String OAuthURL;
    private String OAuth_verifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG,"onCreate");
		this.setContentView(R.layout.activity_share_twitter);
		// The lesson extra wins; the badge extra is read only when no lesson was passed.
		mLessonCellData = getIntent().getParcelableExtra("intentCellData");
		if(mLessonCellData == null) {
			mBadge = getIntent().getParcelableExtra(BADGE_SHARE);
		}
		mAuthWebView = (WebView) findViewById(R.id.twitter_auth_webview);
		// JavaScript is enabled for the Twitter authorization page that TokenGet loads into this
		// view.
		mAuthWebView.getSettings().setJavaScriptEnabled(true);
		checkTokenExist();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG,"onStart");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG,"onResume");
    }
    
	@Override
    protected void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG,"onPause");
	}
	
	@Override  
    protected void onStop() {
    	super.onStop();  
    	Log.d(DEBUG_TAG,"onStop");
    } 
    
	@Override
    public void onDestroy() {
        super.onDestroy();  
    	Log.d(DEBUG_TAG,"onDestroy");
    }
    
    @Override  
    public void onBackPressed() {
    	super.onBackPressed();  
    }
   
    /**
     * Init Twitter OAuth
     */
    private void checkTokenExist() {
    	// Set consumer key and consumer secret
    	mConfigurationBuilder = new ConfigurationBuilder();
        // Consumer key and secret come from string resources; the factory built from this
        // configuration supplies every Twitter instance used by the tasks below.
        mConfigurationBuilder.setDebugEnabled(true)
                .setOAuthConsumerKey(getResources().getString(R.string.SOCIAL_SHARE_TWITTER_OAuthConsumerKey))
                .setOAuthConsumerSecret(getResources().getString(R.string.SOCIAL_SHARE_TWITTER_OAuthConsumerSecret));
        // Pass configuration builder to twitter factory object
        mTwitterFactory = new TwitterFactory(mConfigurationBuilder.build());
        // Shown at once; on the authorization path the first finished page dismisses it, on the
        // posting path PostTweet does.
        mDialog = ProgressDialog.show(TwitterShareActivity.this, "", "Loading...", true);
        // Access preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Authorize first unless already logged in
       	if (!mSharedPreferences.getBoolean(PREFERENCE_TWITTER_IS_LOGGED_IN, false)) {
       		// Make the WebView visible
       		mAuthWebView.setVisibility(View.VISIBLE);
       		// Not logged in: TokenGet fetches a request token and shows the authorization page,
       		// and posting waits until the verifier arrives.
       		new TokenGet().execute();	
       	} else {
       		mDialog.setTitle("Sharing...");
       		// Logged in: posts with the token stored in preferences, and the WebView is never
       		// shown.
       		new PostTweet().execute();	
       	}
    }

    /**
     * Class to obtain the access token for Twitter
     *
     */
    private class AccessTokenGet extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // Needs requestToken from TokenGet and OAuth_verifier from the WebViewClient,
                // which is why this task is only started from onPageFinished.
                accessToken = mTwitterFactory.getInstance().getOAuthAccessToken(requestToken, OAuth_verifier);
                SharedPreferences.Editor e = mSharedPreferences.edit();
                // After getting access token, access token secret store in shared preferences
                e.putString(ACCESS_TOKEN, accessToken.getToken());
                e.putString(ACCESS_TOKEN_SCERET, accessToken.getTokenSecret());
                e.putBoolean(PREFERENCE_TWITTER_IS_LOGGED_IN, true);
                // commit writes synchronously, which runs here off the main thread; once the flag
                // is stored, later launches skip authorization.
                e.commit();
            } catch (TwitterException e) {
                e.printStackTrace();
                // On failure nothing is stored, so the logged-in flag stays false and the next
                // launch authorizes again.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            if (response) {
            	Log.v(DEBUG_TAG, "GET TOKEN SUCCESS!");
            	// Chains straight into posting with the token just saved.
            	new PostTweet().execute();
            } else {
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
                // Closes the activity after a failed token exchange.
                TwitterShareActivity.this.onBackPressed();
            }
        }
    }
    
    /**
     * Class to get Token
     *
     */
    private class TokenGet extends AsyncTask<String, String, String> { 
        @Override  
        protected String doInBackground(String... args) {
            try {
            	// Get request token
                requestToken = mTwitterFactory.getInstance().getOAuthRequestToken();
                // The URL goes to onPostExecute on the main thread; if the request throws,
                // OAuthURL keeps its earlier value, which is null on first use.
                OAuthURL = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return OAuthURL;
        }

        @Override        
        protected void onPostExecute(String oauth_url) {
            if (oauth_url != null) {
            	Log.e(DEBUG_TAG, "OAUTH URL" + oauth_url);
                // Accessing Twitter oauth_url page
            	mAuthWebView.loadUrl(oauth_url);
            	// The client is set after loadUrl and checks each finished page for the redirect
            	// that carries the verifier after the user approves.
            	mAuthWebView.setWebViewClient(new WebViewClient() {
                    // Makes sure the token exchange starts only once, even if several finished
                    // URLs contain oauth_verifier.
                    boolean authComplete = false;     
                    @Override
                    public void onPageFinished(WebView view, String url) {       
                        super.onPageFinished(view, url);
                        // Dismissing on every finished page lets the user reach the login form.
                        mDialog.dismiss();
                        
                        if (url.contains("oauth_verifier") && authComplete == false){
                            authComplete = true;
                        	Uri uri = Uri.parse(url);
                            // Example: a finished URL ending in ?oauth_token=a&oauth_verifier=b
                            // gives OAuth_verifier the value b.
                            OAuth_verifier = uri.getQueryParameter("oauth_verifier");
                            
                            // Hide web view when get access token
                            mAuthWebView.setVisibility(View.GONE);
                            new AccessTokenGet().execute();
                            // Assigned to mDialog so that PostTweet later dismisses this dialog.
                            mDialog = ProgressDialog.show(TwitterShareActivity.this, "", "Sharing...", true);
                        } else if (url.contains("denied")) {
                           Toast.makeText(getApplicationContext(), "Sorry !, Permission Denied", Toast.LENGTH_SHORT).show();
                        }
                    }
                });      
            } else {
                Toast.makeText(getApplicationContext(), "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
            }
        }

    }
    
    /**
     * Class to post tweet
     *
     */
    private class PostTweet extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
        	// Rebuilds the token from the strings AccessTokenGet saved; both the direct path from
        	// checkTokenExist and the path after authorization read it from here.
        	AccessToken storedToken = new AccessToken(mSharedPreferences.getString(ACCESS_TOKEN, ""),
        			mSharedPreferences.getString(ACCESS_TOKEN_SCERET, ""));
        	// Set access token for post
        	Twitter twitter = mTwitterFactory.getInstance(storedToken);
        	
        	StatusUpdate status = null;
			try {
				Log.v(DEBUG_TAG, "Twitter post success!");
				// A lesson tweet is the share sentence, the title and the trailer file location,
				// with the cached video thumbnail attached; a badge tweet is the formatted award
				// message and the badge share URL, with the cached badge image attached.
				if(mLessonCellData != null) {
					// Default status sentence
					status = new StatusUpdate(getResources().getString(R.string.LESSON_SHARE_SENTENCE) + 
							mLessonCellData.getLesson().getTitle() + " " + mLessonCellData.getLesson().getTrailerFile());
					// Get thumbnail file and set to share
					File imageFile = new File(AppManager.
			    			getInstance(getApplicationContext()).getLessonVideoThumbCachePath(mLessonCellData.getLesson().getLessonId()));
					status.setMedia(imageFile);
				} else {
					// Default status sentence
					status = new StatusUpdate(String.format(getResources().getString(R.string.AWARD_SHARE_MESSAGE), mBadge.getName())
							+ " " + AppManager.getInstance(getApplicationContext()).getBadgeShareUrl(mBadge));
					// Get image file and set to share
					File imageFile = new File(AppManager.getInstance(getApplicationContext()).getBadgeImageCachePath(mBadge.getBadgeId(), true));
					status.setMedia(imageFile);
				}
				
				// The only network call in this task; a TwitterException clears status so
				// onPostExecute reports failure.
				twitter.updateStatus(status);
				Log.v(DEBUG_TAG, status.toString());
			} catch (TwitterException e) {
				e.printStackTrace();
				status = null;
			}
			// The status text signals success to onPostExecute, and null signals failure.
			if(status!= null) {
				return status.toString();
			}
			return null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (res != null) {
            	// Toast user with tweet success
                Toast.makeText(getApplicationContext(), "Tweet Sucessfully Posted.", Toast.LENGTH_SHORT).show();
            } else {
            	// Toast user with tweet failure
                Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
            }
            mDialog.dismiss();
            // Both success and failure close the activity.
            TwitterShareActivity.this.onBackPressed();
        }
    }
}
