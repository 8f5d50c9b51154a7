/*
 * Thrown by AbstractHttpApi.doHttpRequest when a 200 answer fails JSON parsing; the message
 * carries the parser's reason.
 */
package com.dravovia.liangjiaju.common.error;

/**
 * The server's answer can't be read as what the call expects.
 */
public class YbitError extends YbitException {
    private static final long serialVersionUID = 1L;

    public YbitError(String message) {
        super(message);
    }
}
