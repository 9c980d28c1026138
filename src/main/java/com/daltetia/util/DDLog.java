package com.daltetia.util;

import android.util.Log;

/**
 * Debug log under the "ddlog" tag, the tag RequestManager and VideoActivity log camera replies with.
 */
public class DDLog {
	private static final String TAG = "ddlog";

	/**
	 * Error level, so these lines pass even a strict logcat filter.
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
