/*
 * Builds the concrete HTTP requests for the server API. The constructor fixes an https base URL
 * and wraps a DefaultHttpClient in a YbitHttpApi. Each call composes its URL with cFullUrl, posts
 * through that wrapper and optionally parses the reply.
 */
package com.dravovia.liangjiaju.common;

import android.content.Context;

import com.dravovia.liangjiaju.common.error.YbitError;
import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.http.AbstractHttpApi;
import com.dravovia.liangjiaju.common.http.HttpApi;
import com.dravovia.liangjiaju.common.http.YbitHttpApi;
import com.dravovia.liangjiaju.common.parsers.json.UpdateResultParser;
import com.dravovia.liangjiaju.common.types.UpdateResult;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class YbitHttpApiV1 {

    /**
     * Appended after every endpoint path by cFullUrl.
     */
    private static final String DATATYPE = ".php?";
    
    // API公用配置  
    //-------------------------------------------------- 
    private static final String URL_API_LOGIN = "/login";
    private static final String URL_API_SENDLOCATION = "/upgeo";
    private static final String URL_API_UPDATESOFT = "/updatesoft";

    private final DefaultHttpClient mHttpClient;
    private final String cApiBaseUrl;

    private HttpApi mHttpApi;
    

    /** Initialize a new YbitHttpApiV1 object.
     */
    public YbitHttpApiV1(String domain,String appName,Context ctx) {
        mHttpClient = AbstractHttpApi.createHttpClient();
        cApiBaseUrl = "https://" + domain;
        mHttpApi = new YbitHttpApi(mHttpClient, appName,ctx);
    }
    void sendLocation(String uid, String admin_id, String lat, String lon, String accuracy)
            throws YbitException, YbitError, IOException, JSONException {
        JSONObject holder = new JSONObject();
        // org.json's put removes the key when the value is null, so a null coordinate or accuracy
        // leaves that field out of the body.
        holder.put("user_id", uid);
        holder.put("admin_id", admin_id);
        holder.put("lat", lat);
        holder.put("lon", lon);
        holder.put("acc", accuracy);
        HttpPost httpPost = mHttpApi.createHttpPost(cFullUrl(URL_API_SENDLOCATION),holder.toString());
        // No parser is given and the result is discarded, so this method returns nothing from the
        // reply.
        mHttpApi.doHttpRequest(httpPost, null);
    }

    UpdateResult update()
            throws YbitException, YbitError, IOException, JSONException {
        HttpPost httpPost = mHttpApi.createHttpPost(cFullUrl(URL_API_UPDATESOFT));
        // The request has no body; the parser's output is cast to UpdateResult, which holds as
        // long as UpdateResultParser yields that type.
        return (UpdateResult) mHttpApi.doHttpRequest(httpPost, new UpdateResultParser());
    }

    private String cFullUrl(String url){  
    	System.out.println("url="+cApiBaseUrl + url + DATATYPE);
        // Example: /upgeo becomes the https base followed by /upgeo.php?.
        return cApiBaseUrl + url + DATATYPE;  
    }  
}
