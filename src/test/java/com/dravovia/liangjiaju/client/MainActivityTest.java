/*
 * Drives MainActivity under Robolectric against the shop server. The first test serves a
 * 50,000-byte package as version 2 and points ybit.api.domain at the server. It checks the
 * first-run unpack and flag, the web view's URL, and an installer intent carrying the downloaded
 * bytes. It then starts a second activity to show the images are not unpacked again. The second
 * test points at a closed port and expects the failure toast. await pumps the main looper so
 * UpdateTask's onPostExecute runs.
 */
package com.dravovia.liangjiaju.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravovia.liangjiaju.ShopStandIn;
import com.dravovia.liangjiaju.client.util.Preferences;
import com.dravovia.liangjiaju.common.Ybit;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MainActivityTest {
    private static ShopStandIn shop;

    /** Started here, not as the class loads, so that StartRun's use of await starts none. */
    @BeforeClass
    public static void startShop() {
        shop = ShopStandIn.start();
    }

    @After
    public void forgetServer() {
        // Clears the override so later tests, and StartRun, use the default API domain.
        System.clearProperty("ybit.api.domain");
    }

    /** Runs the main looper until the background work has shown what it gives, within 20 s. */
    static <T> T await(Supplier<T> shown) throws InterruptedException {
        // 400 rounds of 50 ms make the 20-second limit. Idling the main looper runs the posted
        // onProgressUpdate and onPostExecute calls.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = shown.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing shown within 20 s");
    }

    @Test
    public void startUnpacksOnceShowsTheSiteAndInstallsTheUpdate() throws Exception {
        byte[] apk = new byte[50_000];
        new Random(2).nextBytes(apk);
        shop.serve("liangjiaju-2.apk", apk);
        System.setProperty("ybit.api.domain", shop.apiDomain);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        File cache = new File(Environment.getExternalStorageDirectory(), "ehuli/cache");
        assertTrue(new File(cache, "circle.png").isFile());
        assertTrue(Preferences.getAlreadyRunning(PreferenceManager.getDefaultSharedPreferences(activity)));
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Ybit.YBIT_DOMAIN, shadowOf(webView).getLastLoadedUrl());
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // No toast means the update path met no exception.
        assertNull(ShadowToast.getTextOfLatestToast());

        new File(cache, "circle.png").delete();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the second installer intent lets the second activity's update task run to
        // its end before the test finishes.
        await(() -> shadowOf(second).getNextStartedActivity());
        assertFalse(new File(cache, "circle.png").exists());
    }

    @Test
    public void startWithTheServerDownSaysSo() throws Exception {
        // Port 1 has no listener, so the connection is refused. That ConnectException is a
        // SocketException, whose toast text UtilTest lists.
        System.setProperty("ybit.api.domain", "127.0.0.1:1/mapi");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("服务器没有响应", await(ShadowToast::getTextOfLatestToast));
    }
}
