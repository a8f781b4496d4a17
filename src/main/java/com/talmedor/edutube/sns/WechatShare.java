package com.talmedor.edutube.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.talmedor.android.library.BZUtils;

/**
 * Shares a link to WeChat by handing it to the WeChat app with a plain send Intent. WeChat counts
 * as registered only where its app is installed. The thumbnail cannot travel in a text Intent and
 * is not sent.
 */
public class WechatShare {
    private static final String DEBUG_TAG = "WechatShare";

    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    private Context mContext;
    private boolean mRegistered;

    private String mShareUrl = "";
    private String mShareTitle = "";
    private String mShareDescription = "";

    /**
     * True when the WeChat app is installed; the share calls do nothing otherwise.
     */
    public boolean registerWechat(Context context) {
        mContext = context;
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE_NAME, 0);
            mRegistered = true;
        } catch (PackageManager.NameNotFoundException e) {
            mRegistered = false;
        }
        Log.d(DEBUG_TAG, "registerWechat: " + mRegistered);
        return mRegistered;
    }

    public void setupShareContent(String url, String title, String description, Bitmap thumb) {
        mShareUrl = url;
        mShareTitle = title;
        mShareDescription = description;
    }

    public void setupShareContent(String url, String title, Bitmap thumb) {
        setupShareContent(url, title, "", thumb);
    }

    /**
     * To a chat; WeChat lets the user pick it.
     */
    public void shareToSession() {
        share();
    }

    /**
     * To the moments timeline; WeChat lets the user pick it.
     */
    public void shareToTimeline() {
        share();
    }

    private void share() {
        if (!mRegistered) {
            return;
        }

        // Title, description (when there is one) and link, one per line.
        String text = mShareTitle + "\n";
        if (!BZUtils.isNullOrEmptyString(mShareDescription)) {
            text += mShareDescription + "\n";
        }
        text += mShareUrl;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WECHAT_PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
