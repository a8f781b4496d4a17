/*
 * Shows a shop page for one lesson inside a WebView. It opens the page by POSTing the current
 * user's id, the lesson id and the URL-encoded access token to a fixed start address. onCreate
 * wires the header buttons, resolves the lesson from the launching intent and only then calls
 * setupWebView, which needs mLessonCellData to be set. The header's next and previous buttons move
 * through the WebView's own history, and its back button leaves the screen. A progress bar is
 * shown when loading starts and hidden by the client callback once a page finishes.
 */
package com.talmedor.edutube.lesson;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;

import org.apache.http.util.EncodingUtils;

public class LessonEshopActivity extends Activity implements HeaderFragment.OnButtonClickListener {
	private static final String DEBUG_TAG = LessonEshopActivity.class.getSimpleName();
	
	private HeaderFragment mHeaderFragment;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	
	private LessonCellData mLessonCellData;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_lesson_eshop);
        
        mWebView = (WebView)findViewById(R.id.lesson_eshop_webview);
        mProgressBar = (ProgressBar)findViewById(R.id.lesson_eshop_loading_bar);
        
        //init header bar
        mHeaderFragment = (HeaderFragment)getFragmentManager().findFragmentById(R.id.lesson_eshop_header);
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_NEXT);
		mHeaderFragment.setRight2ndButton(HeaderFragment.TAG_PREVIOUS);
		mHeaderFragment.setHeaderTitle(getResources().getString(R.string.LESSON_ESHOP_TITLE));
		
		//get lesson data
		this.mLessonCellData = (LessonCellData)getIntent().getParcelableExtra("intentCellData");
        // A cell record passed directly is used as is; otherwise the "intentLesson" extra is
        // turned into one through AppManager, so callers may send either extra.
        if (this.mLessonCellData == null) {
    		Lesson lesson = (Lesson)getIntent().getParcelableExtra("intentLesson");
    		this.mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(lesson);
        }
        
        setupWebView();
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        Log.v(DEBUG_TAG, "onStart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(DEBUG_TAG, "onDestroy");
    }
    
    @Override
    public void onBackPressed() {
    	// overridePendingTransition has to run right after the finish triggered here so that it
    	// replaces that exit's default animation.
    	super.onBackPressed();
    	//slide out to the right when going back
    	overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    
    private void setupWebView() {
    	// The client is attached before postUrl so page loads stay inside this WebView and
    	// onPageFinished can hide the progress bar.
    	mWebView.setWebViewClient(new WebClientCallback());
    	
    	WebSettings websettings = mWebView.getSettings();
    	websettings.setJavaScriptEnabled(true);
    	
    	String postUrl = "https://app.example/api/eshop/start/";
    	
    	// Only the token is URL-encoded, because the two ids are plain integers; for example, user
    	// 12 and lesson 7 give "user_id=12&lesson_id=7&access_token=" followed by the encoded
    	// token.
    	String postData = "user_id=" + Integer.toString(AppManager.getInstance(this).getCurrentUser().getUserId()) + 
    						"&lesson_id=" + Integer.toString(mLessonCellData.getLesson().getLessonId()) +
    						"&access_token=" + Uri.encode(AppManager.getInstance(this).getCurrentUser().getAccessToken());
    	mWebView.postUrl(postUrl, EncodingUtils.getBytes(postData,"BASE64"));
    	//prefer cached content on kitkat and later
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}
    	
    	// The bar stays visible until WebClientCallback.onPageFinished calls hideLoadingIndicator.
    	showLoadingIndicator();
    }
    
    public void hideLoadingIndicator(){
    	// INVISIBLE rather than GONE keeps the bar's space in the layout.
    	mProgressBar.setVisibility(View.INVISIBLE);
    }
    
    public void showLoadingIndicator(){
    	mProgressBar.setVisibility(View.VISIBLE);
    }
    
    //overriding HeaderFragment interface
	@Override
	public void onHeaderButtonClick(int tag) {
		// Any tag other than back, next and previous is ignored. The canGoForward and canGoBack
		// checks make next and previous do nothing at either end of the history.
		switch(tag) {
		case HeaderFragment.TAG_BACK:
			onBackPressed();
			break;
		case HeaderFragment.TAG_NEXT:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case HeaderFragment.TAG_PREVIOUS:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		}
		
	}
	
	private class WebClientCallback extends WebViewClient {        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each link itself instead of handing it to
            // another app.
            return false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	hideLoadingIndicator();
        }        
    }

}
