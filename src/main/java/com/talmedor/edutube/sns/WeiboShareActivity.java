/*
 * Shares one lesson or badge to Weibo through the Sina Weibo share SDK and closes once the SDK
 * reports a result. onCreate reads the lesson or badge extra, creates and registers the API, and
 * marks a send as pending on a fresh start. onStart then sends once through sendMultiMessage,
 * which builds an image plus a video object for a lesson or a web page object for a badge. Results
 * come back as intents passed to handleWeiboResponse, from onNewIntent or from onCreate after
 * recreation. handleWeiboResponse calls onResponse, which shows a toast and goes back.
 */
package com.talmedor.edutube.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.main.AppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

/**
 * This Activity is used to share a lesson or a badge to Weibo without download Weibo to local device.
 * Use of sina.weibo.library for this purpose
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {
	private static final String DEBUG_TAG = "WeiboShareActivity";
	
    /**
     * Created in registerApp during onCreate; onNewIntent and sendMultiMessage rely on it already
     * existing.
     */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    public static final String THUMB_IMAGE = "thumb_share_image";

    private LessonCellData mLessonCellData;
    private Badge mBadge;
    private Bitmap mThumbImage;
    /**
     * Becomes true only when onCreate runs without saved state, so a recreated activity does not
     * send the request a second time.
     */
    private boolean mSendPending = false;

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG,"onCreate");
        this.setContentView(R.layout.activity_share_weibo);
        // To get lesson or badge info
		mLessonCellData = getIntent().getParcelableExtra("intentCellData");
		if(mLessonCellData == null) {
			// Reuses the badge key from TwitterShareActivity, so both share screens accept the
			// same intent extras.
			mBadge = getIntent().getParcelableExtra(TwitterShareActivity.BADGE_SHARE);
		}
        registerApp();
        mSendPending = savedInstanceState == null;
        
        if (savedInstanceState != null) {
            // After recreation the launching intent goes to the SDK, which calls onResponse if
            // that intent carries a share result.
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // A result delivered while this activity already exists arrives here and is routed to
	    // onResponse.
	    mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(DEBUG_TAG,"onStart");
		// onStart runs on every return to the foreground, not only after onCreate, so the request
		// is built and sent only on the first run after a fresh onCreate.
		if (mSendPending) {
			mSendPending = false;
			sendMultiMessage();
		}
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
     * Register share sdk with Sina
     */
    private void registerApp() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Registers the app with the SDK before sendMultiMessage sends any request.
        mWeiboShareAPI.registerApp();
    }
    
    /**
     * Handle Sina response
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only OK, cancel and fail show a toast, and cancel is reported to the user as a failure;
        // any other code closes the activity without a message.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(getApplicationContext(), "Tweet Sucessfully Posted.", Toast.LENGTH_SHORT).show();
        	Log.v(DEBUG_TAG, "OK");
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
        	Log.v(DEBUG_TAG, "CANCEL");
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
        	Log.v(DEBUG_TAG, "FAILED" + baseResp.errMsg + baseResp.toString());
            Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
            break;
        }
        // Every response closes the activity, whatever its code.
        onBackPressed();
    }
    
    /**
     * Share a multi-message include image and description
     */
    private void sendMultiMessage() {
    	WeiboMultiMessage multmess = new WeiboMultiMessage();
        TextObject textobj = new TextObject();
        ImageObject imgobj = new ImageObject();
    	
		if(mLessonCellData != null) {
			// Using Bitmap image as the object for weibo sdk
			BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        String thumbImageFilePath = AppManager.getInstance(
	        		getApplicationContext()).getLessonVideoThumbCachePath(mLessonCellData.getLesson().getLessonId());
	        // The same decoded bitmap serves as the standalone image and as the video thumbnail.
	        Bitmap thumbImage = BitmapFactory.decodeFile(thumbImageFilePath, option);
	        imgobj.setImageObject(thumbImage);
	        
			// Share lesson
	        VideoObject videoobj = new VideoObject();
	        videoobj.identify = Utility.generateGUID();
	        videoobj.title = mLessonCellData.getLesson().getTitle();
	        videoobj.description = mLessonCellData.getLesson().getIntroduction();
	        videoobj.setThumbImage(thumbImage);
	        // The trailer file location is used as the action URL, the data URL and the HD data
	        // URL.
	        videoobj.actionUrl = mLessonCellData.getLesson().getTrailerFile();
	        videoobj.dataUrl = mLessonCellData.getLesson().getTrailerFile();
	        videoobj.dataHdUrl = mLessonCellData.getLesson().getTrailerFile();
	        videoobj.duration = 100;
	        videoobj.defaultText = "Edutube";
			// Only the lesson branch sets a text object, so only lesson shares carry the share
			// sentence.
			textobj.text = getResources().getString(R.string.LESSON_SHARE_SENTENCE);
			
			multmess.textObject = textobj;
			multmess.mediaObject = videoobj;
			multmess.imageObject = imgobj;
		} else {
			// Using Bitmap image as the object for weibo sdk
			BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        String thumbImageFilePath = AppManager.getInstance(
	        		getApplicationContext()).getBadgeImageCachePath(mBadge.getBadgeId(), true);
	        Bitmap thumbImage = BitmapFactory.decodeFile(thumbImageFilePath, option);
	        imgobj.setImageObject(thumbImage);
	        
			// Share badge
	        WebpageObject webpageobj = new WebpageObject();
	        webpageobj.identify = Utility.generateGUID();
	        webpageobj.title = String.format(getResources().getString(R.string.AWARD_SHARE_MESSAGE), mBadge.getName());
	        webpageobj.description = mBadge.getDescription();
	        webpageobj.setThumbImage(thumbImage);
	        // Badge shares link to the same AppManager share URL that the tweet text uses.
	        webpageobj.actionUrl = AppManager.getInstance(this).getBadgeShareUrl(mBadge);
	        webpageobj.defaultText = "Edutube";
	        
	        multmess.mediaObject = webpageobj;
	        multmess.imageObject = imgobj;
		}
		
        SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
        multRequest.multiMessage = multmess;
        // The current time in milliseconds serves as the transaction id of the request.
        multRequest.transaction = String.valueOf(System.currentTimeMillis());

        mWeiboShareAPI.sendRequest(multRequest);
    }
	   
}
