/*
 * Helpers for the chat screens. Most methods only pass their arguments on to the android.utility
 * helpers. getFullUnixTime and printChatTime are written here and work as a pair: the server's
 * Unix seconds become milliseconds, which become a display string, and 0 means "no time" on both
 * sides.
 */
package com.torderio.chat.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the chat screens; those the home screens share are written once, in
 * android.utility, and called from here.
 */
public class Util {

	public static boolean checkAppInstalled(Context context, String packageName) {
		return com.torderio.android.utility.Util.checkAppInstalled(context, packageName);
	}

	public static String getApiKey(Context context) throws PackageManager.NameNotFoundException {
		return com.torderio.android.utility.Util.getApiKey(context);
	}

	public static void goToTordeRioWeb(Context context) {
		com.torderio.android.utility.Util.goToTordeRioWeb(context);
	}

	public static void setViewBackground(View view, Drawable drawable) {
		ResourceUtil.setViewBackground(view, drawable);
	}

	public static Drawable createButtonColorSelector(Context context, int pressedColor, int normalColor) {
		return ResourceUtil.createButtonColorSelector(context, pressedColor, normalColor);
	}

	public static Bitmap decodeBitmapFromBase64(String base64) {
		return ResourceUtil.decodeBitmapFromBase64(base64);
	}

	public static void setViewId(View view) {
		ResourceUtil.setViewId(view);
	}

	public static int convertDPToPixels(Context context, int dp) {
		return DeviceUtil.convertDpToPixel(context, dp);
	}

	public static int getDisplayWidth(Context context) {
		return DeviceUtil.getScreenWidth(context);
	}

	public static int getDisplayHeight(Context context) {
		return DeviceUtil.getScreenHeight(context);
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * Unix seconds, as the server writes them, to milliseconds; null or unreadable gives 0.
	 */
	public static long getFullUnixTime(String unixSeconds) {
		try {
			// Example: " 12345 " gives 12345000; null throws NullPointerException and "abc" throws
			// NumberFormatException, and both are caught as RuntimeException and give 0.
			return Long.parseLong(unixSeconds.trim()) * 1000;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * "HH:mm" for a time of today, else the date, e.g. "05/03/2024"; 0, no time, gives "".
	 */
	public static String printChatTime(long millis) {
		if (millis == 0) return "";
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Same year and same day of the year, in the device's time zone; that day of the year in
		// another year does not count as today.
		boolean today = now.get(Calendar.YEAR) == time.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
		// Locale.US keeps the digits ASCII whatever the device language; a new formatter is made
		// on each call.
		return new SimpleDateFormat(today ? "HH:mm" : "dd/MM/yyyy", Locale.US).format(new Date(millis));
	}
}
