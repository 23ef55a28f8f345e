/*
 * Converts sizes for views built in code and reads the display size in pixels from the context's
 * display metrics.
 */
package com.torderio.android.utility;

import android.content.Context;

public class DeviceUtil {

	public static int convertDpToPixel(Context context, float dp) {
		// The cast truncates, so 5dp at density 1.5 gives 7 rather than 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
