/*
 * Checks three client utilities under Robolectric: the toast text NotificationsUtil chooses for
 * each kind of failure, MyWebView's handling of a repeated touch-down, and the two
 * StringFormatters helpers.
 */
package com.dravovia.liangjiaju.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dravovia.liangjiaju.common.error.YbitCredentialsException;
import com.dravovia.liangjiaju.common.error.YbitException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void failuresAreToldByTheirReason() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row pairs a failure with the exact toast text. A null failure and an unlisted
        // exception type share the generic text. A YbitException with a message shows that message
        // unchanged, while one without a message gets its own text.
        Object[][] cases = {
                {null, "出现了其它问题. 请重试!"},
                {new SocketTimeoutException(), "服务器满载，请求超时!"},
                {new SocketException(), "服务器没有响应"},
                {new IOException(), "无可用网络"},
                {new YbitCredentialsException("HTTP/1.1 401"), "认证失败."},
                {new YbitException(null), "无效请求"},
                {new IllegalStateException(), "出现了其它问题. 请重试!"},
                {new YbitException("HTTP/1.1 500 Internal Server Error"), "HTTP/1.1 500 Internal Server Error"},
        };
        for (Object[] c : cases) {
            NotificationsUtil.ToastReasonForFailure(context, (Exception) c[0]);
            // String.valueOf of the case names the failing row in the assertion message.
            assertEquals(String.valueOf(c[0]), c[1], ShadowToast.getTextOfLatestToast());
        }
        // Only the last toast's duration is checked.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void webViewSwallowsASecondTouchDownWithin300ms() throws Exception {
        MyWebView webView = new MyWebView(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);

        // The first touch-down is passed on (false); an identical one right after is consumed
        // (true).
        assertFalse(webView.onTouchEvent(down));
        assertTrue(webView.onTouchEvent(down));
        // 350 ms is past the 300 ms window, so the next touch-down counts as a first one again.
        Thread.sleep(350);
        assertFalse(webView.onTouchEvent(down));
    }

    @Test
    public void orderTimeIsTodayAndCnStringKeepsText() {
        // The expected value is the current date formatted as yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StringFormatters.getOrderTime());
        // Text mixing Chinese characters, digits and a hyphen comes back unchanged.
        assertEquals("订单 12-a 家具", StringFormatters.getCnString("订单 12-a 家具"));
    }
}
