/*
 * Plain mutable bean holding a clear-cache text and a cache-size text; both start null until their
 * setters are called.
 */
package com.talmedor.edutube.settings;

public class DataCacheForm {

    private String mClear;
    private String mCacheSize;

    public DataCacheForm() {
    }

    public String getClear() {
        return mClear;
    }

    public void setClear(String clear) {
        mClear = clear;
    }

    public String getCacheSize() {
        return mCacheSize;
    }

    public void setCacheSize(String cacheSize) {
        mCacheSize = cacheSize;
    }
}
