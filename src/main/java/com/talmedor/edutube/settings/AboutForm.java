/*
 * Holds two strings, a rate-this-app text and a version text, as a plain mutable bean whose fields
 * start null until set.
 */
package com.talmedor.edutube.settings;

public class AboutForm {
    private String mRateThisApp;
    private String mVersion;

    public AboutForm() {
    }

    public String getRateThisApp() {
        return mRateThisApp;
    }

    public void setRateThisApp(String rateThisApp) {
        mRateThisApp = rateThisApp;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
