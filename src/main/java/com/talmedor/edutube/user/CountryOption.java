/*
 * Holds one country choice as an ISO country code and a display name, both starting as empty
 * strings; getFieldDescription returns the display name.
 */
package com.talmedor.edutube.user;

public class CountryOption {
	private String mIsoCountryCode = "";
	private String mDisplayName = "";
	
	public String getISOCountryCode() {
		return mIsoCountryCode;
	}
	
	public void setISOCountryCode(String isoCountryCode) {
		mIsoCountryCode = isoCountryCode;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	public String getFieldDescription() {
		return mDisplayName;
	}

}
