/*
 * Launches MainActivity once with the default API domain and prints the web view's URL. It then
 * waits with MainActivityTest.await for whichever comes first, an installer intent or a toast, and
 * prints it. For an intent it adds the downloaded file's path and size.
 */
package com.dravovia.liangjiaju.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric and prints what its screen shows (see the README); the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("web view: " + shadowOf(webView).getLastLoadedUrl());
        // The supplier stays null until one of the two appears, so await returns the first
        // outcome, or fails after 20 s.
        Object shown = MainActivityTest.await(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null ? intent : ShadowToast.getTextOfLatestToast();
        });
        if (shown instanceof Intent) {
            Intent install = (Intent) shown;
            File file = new File(install.getData().getPath());
            System.out.println("installer: " + install + ", file " + file + " (" + file.length() + " bytes)");
        } else {
            System.out.println("toast: " + shown);
        }
    }
}
