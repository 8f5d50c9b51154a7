/*
 * Callback contract for reporting progress as a current value against a maximum.
 */
package com.dravovia.liangjiaju.client.util;

public interface OnProgressBarListener {

    /**
     * Both values are passed on each change, so implementations can compute a fraction themselves.
     */
    public void onProgressChange(int current, int max);
}
