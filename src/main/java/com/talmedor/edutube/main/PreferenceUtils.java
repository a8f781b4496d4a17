/*
 * Wraps one private SharedPreferences file, named by the APP_PREFS string resource, behind a
 * lazily created shared instance. Writers store a typed value and commit it at once. Readers
 * return the stored value if the key exists; otherwise they parse a string resource with the same
 * name as the key, and otherwise they return the caller's default. Resource fallbacks are never
 * written back, so they are looked up again on every call until a value is saved.
 */
package com.talmedor.edutube.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talmedor.edutube.R;

public final class PreferenceUtils {

	private static PreferenceUtils sPrefenceUtils;
    private final static String DEBUG_TAG = "PreferenceUtils";
	private Context mContext;
	private SharedPreferences mPreferences;
	
    /**
     * Built once from the application context, so the stored context is not an activity, and later
     * calls ignore their argument.
     */
    public static PreferenceUtils getInstance(Context context) {
    	if (sPrefenceUtils == null) {
    		sPrefenceUtils = new PreferenceUtils(context.getApplicationContext());
    	}
        
    	return sPrefenceUtils;
    }
    
    private PreferenceUtils(Context context) {
    	Log.d(DEBUG_TAG, "Init: " + context);
    	mContext = context;
    	String prefName = mContext.getString(R.string.APP_PREFS);
    	mPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
  
    /**
     * commit writes to disk before returning, on the calling thread. Reading a key with a getter
     * of another type makes SharedPreferences throw ClassCastException, which the readers below do
     * not catch on that path.
     */
    public void saveValueForKey(String key, String value) {
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public void saveValueForKey(String key, int value) {
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt(key, value);
    	editor.commit();
    }
    
    public void saveValueForKey(String key, float value) {
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putFloat(key, value);
    	editor.commit();
    }
    
    public void saveValueForKey(String key, long value) {
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putLong(key, value);
    	editor.commit();
    }
    
    public void saveValueForKey(String key, boolean value) {
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
    }
    
    // Falls back to a string resource of the same name when the key is not stored
    public String getStringValue(String key) {
		String value = mPreferences.getString(key, null);
		
		if (mPreferences.contains(key)) {
			value = mPreferences.getString(key, null);
		} else {
			try {
				// getIdentifier returns 0 for an unknown name and getString(0) throws, so a key
				// with neither a stored value nor a resource is logged and returns null.
				int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
				value = mContext.getString(resourcedID);
			} catch (Exception e){
				Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
			}
		}
		
		return value;
    }
    
    public int getIntValue(String key, int defaultValue) {
		int value = defaultValue;
		
		if (mPreferences.contains(key)) {
			value = mPreferences.getInt(key, defaultValue);
		} else {
			// Example: if the key is absent and the resource text is "30", this returns 30. If the
			// text is "abc", NumberFormatException is caught and defaultValue is returned.
			try {
				int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
				String strValue = mContext.getString(resourcedID);
				value = Integer.parseInt(strValue);
			} catch (Exception e){
				Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
			}
		}
		
		return value;
    } 
      
    public float getFloatValue(String key, float defaultValue) {
		float value = defaultValue;
		
		if (mPreferences.contains(key)) {
			value = mPreferences.getFloat(key, defaultValue);
		} else {
			try {
				int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
				String strValue = mContext.getString(resourcedID);
				value = Float.parseFloat(strValue);
			} catch (Exception e){
				Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
			}
		}
		
		return value;
    } 
    
    public long getLongValue(String key, long defaultValue) {
		long value = defaultValue;
		
		if (mPreferences.contains(key)) {
			value = mPreferences.getLong(key, defaultValue);
		} else {
			try {
				int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
				String strValue = mContext.getString(resourcedID);
				value = Long.parseLong(strValue);
			} catch (Exception e){
				Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
			}
		}
		
		return value;
    } 
    
    public boolean getBooleanValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		
		if (mPreferences.contains(key)) {
			value = mPreferences.getBoolean(key, defaultValue);
		} else {
			try {
				int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
				String strValue = mContext.getString(resourcedID);
				// parseBoolean never throws: only "true", ignoring case, gives true. Resource text
				// such as "yes" therefore returns false rather than defaultValue, and the default
				// is used only when no resource exists.
				value = Boolean.parseBoolean(strValue);
			} catch (Exception e){
				Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
			}
		}
		
		return value;
    }
}
