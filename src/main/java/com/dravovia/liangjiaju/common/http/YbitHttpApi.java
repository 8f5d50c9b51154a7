/*
 * Adds no behavior to AbstractHttpApi; it only passes the client and the app name up, so all
 * request building and status handling happen there.
 */
package com.dravovia.liangjiaju.common.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The app's HttpApi: it sends the app's name as its User-Agent.
 */
public class YbitHttpApi extends AbstractHttpApi {

    public YbitHttpApi(DefaultHttpClient httpClient, String appName, Context context) {
        super(httpClient, appName);
    }
}
