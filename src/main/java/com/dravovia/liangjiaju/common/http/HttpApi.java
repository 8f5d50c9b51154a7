/*
 * Declares the two steps of a server call: building a POST with or without a JSON body, and
 * executing any request. Callers depend on this interface while AbstractHttpApi supplies the
 * behavior. doHttpRequest returns Object, which callers cast to what their parser produces.
 */
package com.dravovia.liangjiaju.common.http;

import com.dravovia.liangjiaju.common.error.YbitCredentialsException;
import com.dravovia.liangjiaju.common.error.YbitError;
import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.parsers.json.UpdateResultParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {

    /**
     * A POST with no body yet; the JSON form builds on it.
     */
    HttpPost createHttpPost(String url);

    /** A POST whose body is the given JSON. */
    HttpPost createHttpPost(String url, String jsonBody);

    /**
     * Executes the request. On 200 returns what the parser reads from the answer, or null where the
     * parser is null; 401 throws YbitCredentialsException, any other status YbitException, and an
     * answer that the parser can't read YbitError.
     */
    Object doHttpRequest(HttpRequestBase httpRequest, UpdateResultParser parser)
            throws YbitCredentialsException, YbitError, YbitException, IOException;
}
