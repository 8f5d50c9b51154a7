/*
 * AbstractHttpApi.doHttpRequest throws this for status 401, and NotificationsUtil gives it its own
 * toast text.
 */
package com.dravovia.liangjiaju.common.error;

/**
 * The server refused the caller (HTTP 401).
 */
public class YbitCredentialsException extends YbitException {
    private static final long serialVersionUID = 1L;

    public YbitCredentialsException(String message) {
        super(message);
    }
}
