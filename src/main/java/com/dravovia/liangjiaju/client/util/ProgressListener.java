/*
 * Callback invoked with a long count of transferred units.
 */
package com.dravovia.liangjiaju.client.util;

public interface ProgressListener {

	void transferred(long num);
}
