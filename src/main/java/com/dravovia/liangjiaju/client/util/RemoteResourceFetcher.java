/*
 * Downloads URLs into a DiskCache with one shared HTTP client, in two modes. fetch queues the
 * download on a single background thread and, on success, notifies the Observable's observers with
 * the Uri as the argument. update downloads on the caller's thread and reports percent progress
 * through a callback. Both go through download, which rejects any status but 200 before anything
 * is stored and then streams the body into store1. After a failure that happens later, the partial
 * entry is invalidated.
 */
package com.dravovia.liangjiaju.client.util;

import android.net.Uri;
import android.util.Log;

import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.http.AbstractHttpApi;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads remote resources into a DiskCache; observers are told with the requested Uri when one has arrived.
 */
public class RemoteResourceFetcher extends Observable {
    private static final String TAG = "RemoteResourceFetcher";

    private final DiskCache mResourceCache;
    private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();
    /**
     * A single thread means queued fetches run one at a time in the order submitted. Shutdown
     * interrupts it and drops the fetches still waiting.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public RemoteResourceFetcher(DiskCache cache) {
        mResourceCache = cache;
    }

    /** Downloads uri in the background and stores it under key. */
    public void fetch(final Uri uri, final String key) {
        mExecutor.submit(() -> {
            try {
                download(uri.toString(), key, null);
                // Observable only notifies after setChanged, so without it observers would never
                // hear of the arrival.
                setChanged();
                notifyObservers(uri);
            } catch (Exception e) {
                Log.e(TAG, "fetch " + uri + " failed", e);
                // The entry may hold a partial body, so it is removed. Observers are not told of
                // failures.
                mResourceCache.invalidate(key);
            }
        });
    }

    /** Downloads url at once, stored under its encoded form, publishing the progress in percents. */
    public void update(String url, ITaskPublishProgress task) throws YbitException {
        // The key is the URL in Uri.encode form, so one URL always maps to the same cache file.
        String key = Uri.encode(url);
        try {
            download(url, key, task);
        } catch (YbitException e) {
            // A YbitException here comes from a bad status, thrown before anything was stored. It
            // passes through untouched and nothing needs removing.
            throw e;
        } catch (Exception e) {
            mResourceCache.invalidate(key);
            throw new YbitException("Download of " + url + " failed: " + e);
        }
    }

    public void shutdown() {
        mExecutor.shutdownNow();
    }

    private void download(String url, String key, final ITaskPublishProgress task) throws Exception {
        HttpResponse response = mHttpClient.execute(new HttpGet(url));
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // Consuming the body releases the pooled connection before the error is thrown.
            EntityUtils.consume(entity);
            throw new YbitException("Download of " + url + " failed: " + response.getStatusLine());
        }
        InputStream content = entity.getContent();
        final long length = entity.getContentLength();
        // Progress is reported only when the length is known and positive; an unknown length (-1)
        // downloads without callbacks.
        if (task != null && length > 0) {
            content = new FilterInputStream(content) {
                private long mTransferred;
                private int mPercent = -1;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        mTransferred += n;
                        // This is the whole percent of bytes received so far; e.g. 8192 of 300000
                        // bytes gives 819200 / 300000 = 2. The product is computed in long, so
                        // large files cannot overflow it.
                        int percent = (int) (mTransferred * 100 / length);
                        // Only changes are published, so the callback sees a strictly rising
                        // sequence that reaches 100 when the last byte arrives.
                        if (percent != mPercent) {
                            mPercent = percent;
                            task.taskPublishProgress(percent);
                        }
                    }
                    return n;
                }
            };
        }
        // store1 closes content, including the wrapper, whether or not the copy succeeds.
        mResourceCache.store1(key, content);
    }
}
