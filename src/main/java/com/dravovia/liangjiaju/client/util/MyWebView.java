/*
 * WebView that drops a touch-down arriving under 300 ms after the previous one and hands every
 * other event to WebView.
 */
package com.dravovia.liangjiaju.client.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
	/**
	 * Time of the last touch-down in ms; starting at 0 lets the first touch through.
	 */
	long last_time=0;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			long current_time=System.currentTimeMillis();
			long d_time=current_time-last_time;
			System.out.println(d_time);
			// swallow a second touch-down arriving within 300 ms
			if(d_time< 300){
				// A swallowed touch also resets the timer, so with taps at 1000, 1200 and 1450 ms
				// the last two are both dropped.
				last_time=current_time;
				return true;
			}
			last_time=current_time;

		// A touch-down that isn't swallowed falls through to here.
		default:
			result=super.onTouchEvent(event);
		}
		return result;
	}
}
