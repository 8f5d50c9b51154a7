/*
 * Tests RemoteResourceManager against the shop server. The first test requests a served image and
 * an absent one through the background path and waits on observer latches. It checks caching,
 * reading, invalidation, request1 under an explicit key, and clear. The second test drives update
 * on a 300,000-byte package and checks the progress sequence, the stored bytes, and that a 404
 * leaves no file. Each manager uses the cache directory named "cache".
 */
package com.dravovia.liangjiaju.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dravovia.liangjiaju.ShopStandIn;
import com.dravovia.liangjiaju.common.error.YbitException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteResourceManagerTest {
    private static final ShopStandIn shop = ShopStandIn.start();

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable, and different sizes give different
        // content.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static CountDownLatch arrival(RemoteResourceManager manager, Uri uri) {
        final CountDownLatch arrived = new CountDownLatch(1);
        // The observer is built for one Uri and counts its latch down when requestReceived reaches
        // it.
        manager.addObserver(new RemoteResourceManager.ResourceRequestObserver(uri) {
            @Override
            public void requestReceived(Observable obs, Uri data) {
                arrived.countDown();
            }
        });
        return arrived;
    }

    @Test
    public void requestedResourcesArriveAndAreCached() throws Exception {
        byte[] logo = randomBytes(3000);
        Uri uri = Uri.parse(shop.serve("logo.png", logo));
        Uri missing = Uri.parse(shop.url("missing.png"));
        RemoteResourceManager manager = new RemoteResourceManager("cache");
        CountDownLatch missingArrived = arrival(manager, missing);
        CountDownLatch arrived = arrival(manager, uri);

        // missing is requested first, so its failed attempt is expected to be over by the time uri
        // arrives. Its latch still at 1 shows that failures are not announced.
        manager.request(missing);
        manager.request(uri);
        assertTrue(arrived.await(20, TimeUnit.SECONDS));
        assertEquals(1, missingArrived.getCount());
        assertFalse(manager.exists(missing));
        assertTrue(manager.exists(uri));
        assertArrayEquals(logo, readAll(manager.getInputStream(uri)));
        manager.invalidate(uri);
        assertFalse(manager.exists(uri));
        // Once the entry is invalidated, reading it fails with an IOException rather than
        // returning empty data.
        assertThrows(IOException.class, () -> manager.getInputStream(uri));

        // request1 stores under the key as it is; observers are told by the very Uri that was requested
        Uri again = Uri.parse(uri.toString());
        Uri key = Uri.parse("logo.png");
        CountDownLatch firstObserver = arrival(manager, uri);
        arrived = arrival(manager, again);
        manager.request1(again, key);
        assertTrue(arrived.await(20, TimeUnit.SECONDS));
        // uri and again are equal Uris but different objects, and only the observer built on again
        // counts down.
        assertEquals(1, firstObserver.getCount());
        assertTrue(manager.exists1(key));
        assertArrayEquals(logo, readAll(manager.getInputStream1(key)));
        // getFile1 takes the key's plain name and finds the same file that request1 stored under
        // key.
        assertArrayEquals(logo, Files.readAllBytes(manager.getFile1("logo.png").toPath()));

        manager.clear();
        assertFalse(manager.exists1(key));
    }

    @Test
    public void updateDownloadsWithProgress() throws Exception {
        byte[] apk = randomBytes(300_000);
        String url = shop.serve("liangjiaju-5.apk", apk);
        RemoteResourceManager manager = new RemoteResourceManager("cache");
        List<Integer> progress = new ArrayList<>();

        // The callback runs on this thread, since update blocks until the download is stored.
        manager.update(url, progress::add);

        // A last value of 100 and strictly rising values follow from the fetcher publishing each
        // whole percent only when it changes.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) < progress.get(i));
        }
        // getFile with the parsed URL finds the entry that update stored, which is how
        // MainActivity locates the downloaded package.
        assertArrayEquals(apk, Files.readAllBytes(manager.getFile(Uri.parse(url)).toPath()));

        String missing = shop.url("liangjiaju-6.apk");
        YbitException e = assertThrows(YbitException.class, () -> manager.update(missing, progress::add));
        // The server's 404 is rejected before anything is written, so the message carries the
        // status line and no file appears.
        assertTrue(e.getMessage(), e.getMessage().contains("404"));
        assertFalse(manager.getFile(Uri.parse(missing)).exists());
        manager.shutdown();
    }
}
