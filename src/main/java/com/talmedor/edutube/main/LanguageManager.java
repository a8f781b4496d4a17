/*
 * Keeps one shared instance, built from the application context, that turns the default locale's
 * country into a short language code.
 */
package com.talmedor.edutube.main;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class LanguageManager {

	private static LanguageManager sLangManager;
    private final static String DEBUG_TAG = "LanguageManager";
	private Context mContext;
	
    public static LanguageManager getInstance(Context context) {
    	if (sLangManager == null) {
    		sLangManager = new LanguageManager(context.getApplicationContext());
    	}
        
    	return sLangManager;
    }
    
    private LanguageManager(Context context) {
    	Log.d(DEBUG_TAG, "Init: " + context);
    	mContext = context;
    }
    
    public void releaseInstance() {
        sLangManager = null;
    	Log.d(DEBUG_TAG, "Release");
    }
    
    /**
     * Only the country decides: CN gives cn, TW or HK gives zh, and anything else, including an
     * empty country, gives en. For example, locale en_HK yields zh.
     */
    public String getLocalizedLanguage() {
    	String countryCode = Locale.getDefault().getCountry();
    	String language;
    	
    	if (countryCode.equals("CN")) {
    		language = "cn";
    	} else if (countryCode.equals("TW") || countryCode.equals("HK")) {
    		language = "zh";
    	} else {
    		language = "en";
    	}
    	return language;
    }
}
