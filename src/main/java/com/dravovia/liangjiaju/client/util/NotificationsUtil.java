/*
 * Shows short Android toasts. One helper maps an exception's type to a fixed user-facing message;
 * the others display a given text with short or long duration, or at an offset from the bottom
 * edge.
 */
package com.dravovia.liangjiaju.client.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dravovia.liangjiaju.common.error.YbitCredentialsException;
import com.dravovia.liangjiaju.common.error.YbitException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NotificationsUtil {

    /**
     * util method to inform user about reason for an exception - currently using Toasts
     * 
     * @param ctx
     *            context to display Toast
     * @param e
     *            exception that occurred
     */
    public static void ToastReasonForFailure(Context ctx, Exception e) {
        // A null exception gets the same generic retry message as the final fallback branch.
        if (e == null) {
            Toast.makeText(ctx, "出现了其它问题. 请重试!", Toast.LENGTH_SHORT).show();
        } else if (e instanceof SocketTimeoutException) {
            Toast.makeText(ctx, "服务器满载，请求超时!", Toast.LENGTH_SHORT).show();
        } else if (e instanceof SocketException) {
            Toast.makeText(ctx, "服务器没有响应", Toast.LENGTH_SHORT).show();
        } else if (e instanceof IOException) {
            Toast.makeText(ctx, "无可用网络", Toast.LENGTH_SHORT).show();
        } else if (e instanceof YbitCredentialsException) {
            Toast.makeText(ctx, "认证失败.", Toast.LENGTH_SHORT).show();
        } else if (e instanceof YbitException) {
            String msg;
            int length;
            // A YbitException without a message gets a fixed short toast; one with a message shows
            // that text for the long duration.
            if (e.getMessage() == null) {
                msg = "无效请求";
                length = Toast.LENGTH_SHORT;
            } else {
                msg = e.getMessage();
                length = Toast.LENGTH_LONG;
            }
            Toast.makeText(ctx, msg, length).show();
        } else {
            Toast.makeText(ctx, "出现了其它问题. 请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void ToastMessage(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
    public static void ToastMessageLong(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
    public static void ToastMessageGravity(Context ctx, String msg,int y) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        // Anchors the toast to the bottom edge, with y as the vertical offset from it.
        toast.setGravity(Gravity.BOTTOM,0,y);
        toast.show();
    }

}
