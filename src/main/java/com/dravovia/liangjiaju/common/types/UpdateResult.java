/*
 * Immutable pair of the offered version code and package URL, built by UpdateResultParser and
 * compared by UpdateTask against the installed versionCode.
 */
package com.dravovia.liangjiaju.common.types;

/**
 * The newest version of the app that the server offers.
 */
public class UpdateResult {
    private final int mVersionCode;
    private final String mUrl;

    public UpdateResult(int versionCode, String url) {
        mVersionCode = versionCode;
        mUrl = url;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /** Where its package is downloaded from. */
    public String getUrl() {
        return mUrl;
    }
}
