/*
 * Implements HttpApi on a client the caller supplies. It builds POSTs that carry the given
 * User-Agent and, optionally, a JSON body. It then executes a request, reads the whole answer as
 * UTF-8 and maps the status to a parsed result or to one of the Ybit exceptions. createHttpClient
 * builds a client with a pooling connection manager and 60-second timeouts, which
 * RemoteResourceFetcher also calls for its downloads.
 */
package com.dravovia.liangjiaju.common.http;

import com.dravovia.liangjiaju.common.error.YbitCredentialsException;
import com.dravovia.liangjiaju.common.error.YbitError;
import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.parsers.json.UpdateResultParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public abstract class AbstractHttpApi implements HttpApi {
    /**
     * In milliseconds: 60 s, used both as the connect timeout and as the socket read timeout.
     */
    private static final int TIMEOUT = 60 * 1000;

    private final DefaultHttpClient mHttpClient;
    private final String mUserAgent;

    public AbstractHttpApi(DefaultHttpClient httpClient, String userAgent) {
        mHttpClient = httpClient;
        mUserAgent = userAgent;
    }

    @Override
    public HttpPost createHttpPost(String url) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("User-Agent", mUserAgent);
        return httpPost;
    }

    @Override
    public HttpPost createHttpPost(String url, String jsonBody) {
        HttpPost httpPost = createHttpPost(url);
        httpPost.setEntity(new StringEntity(jsonBody, ContentType.APPLICATION_JSON));
        return httpPost;
    }

    @Override
    public Object doHttpRequest(HttpRequestBase httpRequest, UpdateResultParser parser)
            throws YbitCredentialsException, YbitError, YbitException, IOException {
        HttpResponse response = mHttpClient.execute(httpRequest);
        StatusLine status = response.getStatusLine();
        // The body is read in full before the status is checked, so the pooled connection is
        // released on every outcome. A missing entity becomes the empty string, which the parser
        // rejects as YbitError.
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        switch (status.getStatusCode()) {
            case HttpStatus.SC_OK:
                try {
                    // With no parser, a 200 answer yields null and its body is discarded.
                    return parser == null ? null : parser.parse(body);
                } catch (JSONException e) {
                    // Only parse errors become YbitError; the message keeps the JSON library's
                    // reason.
                    throw new YbitError("Can't read the server's answer: " + e.getMessage());
                }
            case HttpStatus.SC_UNAUTHORIZED:
                // The status line, e.g. "HTTP/1.1 401 Unauthorized", becomes the message.
                throw new YbitCredentialsException(status.toString());
            default:
                // Every other status, such as 404 or 500, ends here with the status line as its
                // message; YbitTest checks that it contains "500".
                throw new YbitException(status.toString());
        }
    }

    /** A client that threads can share, with connect and read timeouts. */
    public static final DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // the SocketFactory form, which the SSLSocketFactory of Android's own org.apache.http also takes
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The pooling connection manager lets several threads run requests through this one client
        // at once.
        return new DefaultHttpClient(new PoolingClientConnectionManager(schemes), params);
    }
}
