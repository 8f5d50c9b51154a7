/*
 * Base of the server errors; doHttpRequest throws it directly for statuses other than 200 and 401,
 * with the status line as its message.
 */
package com.dravovia.liangjiaju.common.error;

/**
 * A call to the server failed; the message says why.
 */
public class YbitException extends Exception {
    private static final long serialVersionUID = 1L;

    public YbitException(String message) {
        super(message);
    }
}
