/*
 * Fronts a DiskCache and a RemoteResourceFetcher that downloads into it, and relays the fetcher's
 * notifications to this manager's own observers. Entries use one of two key schemes. The
 * plain-named methods use the Uri.encode form of the URI string, while the methods ending in 1 use
 * the raw string. A resource stored one way must therefore be looked up, read and invalidated with
 * the matching set. Both shutdown and clear stop the fetcher before they act on the disk cache.
 */
package com.dravovia.liangjiaju.client.util;

import android.net.Uri;

import com.dravovia.liangjiaju.common.error.YbitException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class RemoteResourceManager extends Observable {
    /**
     * ROOT_DIRECTORY seeds the String constructor's BaseDiskCache, and ZipUtil builds its
     * extraction path from both of these names.
     */
    public static String ROOT_DIRECTORY = "ehuli";
    public static String CACHE_DIRECTORY = "cache";

    private DiskCache mDiskCache;

    private RemoteResourceFetcher mRemoteResourceFetcher;
    private FetcherObserver mFetcherObserver = new FetcherObserver();

    public RemoteResourceManager(DiskCache cache) {
        mDiskCache = cache;
        mRemoteResourceFetcher = new RemoteResourceFetcher(mDiskCache);
        mRemoteResourceFetcher.addObserver(mFetcherObserver);
    }

    public RemoteResourceManager(String cacheName) {
        this(new BaseDiskCache(ROOT_DIRECTORY,cacheName));
    }

    /**
     * URI uses the encoded cache key.
     * @param uri
     */
    public boolean exists(Uri uri) {
        // Example: Uri.encode escapes ':' and '/', so a:b/c becomes the single flat name
        // a%3Ab%2Fc.
        return mDiskCache.exists(Uri.encode(uri.toString()));
    }

    public boolean exists1(Uri uri) {
        return mDiskCache.exists(uri.toString());
    }

    /**
     * URI uses the encoded cache key.
     * @param uri
     */
    public File getFile(Uri uri) {
        return mDiskCache.getFile(Uri.encode(uri.toString()));
    }

    public File getFile1(String file) {
        return mDiskCache.getFile(file);
    }

    /**
     * URI uses the encoded cache key.
     * @param uri
     * @throws IOException
     */
    public InputStream getInputStream(Uri uri) throws IOException {
        return mDiskCache.getInputStream(Uri.encode(uri.toString()));
    }

    public InputStream getInputStream1(Uri uri) throws IOException {
        System.out.println("uri.toString()="+uri.toString());
        return mDiskCache.getInputStream(uri.toString());
    }

    public void request(Uri uri) {
        mRemoteResourceFetcher.fetch(uri, Uri.encode(uri.toString()));
    }

    public void request1(Uri uri,Uri uri1) {
        // Downloads uri but stores it under uri1's raw string, so the result is found with exists1
        // or getInputStream1 called on uri1.
        mRemoteResourceFetcher.fetch(uri,uri1.toString());
    }

    public void update(String url,ITaskPublishProgress task) throws YbitException{
        mRemoteResourceFetcher.update(url,task);
    }

    /**
     * URI uses the encoded cache key.
     * @param uri
     */
    public void invalidate(Uri uri) {
        mDiskCache.invalidate(Uri.encode(uri.toString()));
    }

    /**
     * URI is used as the cache key without encoding.
     * @param uri
     */
    public void invalidate1(Uri uri) {
        try {
            // Unlike invalidate, a failure here is printed and swallowed rather than thrown.
            mDiskCache.invalidate(uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        mRemoteResourceFetcher.shutdown();
        mDiskCache.cleanup();
    }

    public void clear() {
        mRemoteResourceFetcher.shutdown();
        mDiskCache.clear();
    }

    private class FetcherObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Observable.notifyObservers does nothing unless the changed flag is set, so
            // setChanged must come first.
            setChanged();
            notifyObservers(data);
        }
    }

    public static abstract class ResourceRequestObserver implements Observer {
        private Uri mRequestUri;

        public ResourceRequestObserver(Uri requestUri) {
            mRequestUri = requestUri;
        }

        @Override
        public void update(Observable observable, Object data) {
            Uri dataUri = (Uri) data;
            // The comparison is by reference, so only the same Uri instance matches and an equal
            // but distinct Uri is ignored; the cast throws ClassCastException if a notification
            // carries anything but a Uri.
            if (dataUri == mRequestUri) {
                requestReceived(observable, dataUri);
            }
        }

        public abstract void requestReceived(Observable obs, Uri data);
    }
}
