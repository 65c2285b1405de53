/*
 * Writes debug, info and error messages to Android's log, all under the one tag MoaiLog.
 */
package com.mirolia.moai;

import android.util.Log;

public class MoaiLog {

	private static final String TAG = "MoaiLog";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
