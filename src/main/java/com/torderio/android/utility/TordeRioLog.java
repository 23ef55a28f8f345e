package com.torderio.android.utility;

import android.content.Context;
import android.util.Log;

public class TordeRioLog {
	private static final String TAG = "TordeRio";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	/**
	 * The context may be null (a listener firing after its fragment left), so it is not used.
	 */
	public static void i(Context context, String message) {
		Log.i(TAG, message);
	}
}
