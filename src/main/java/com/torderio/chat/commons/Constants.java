package com.torderio.chat.commons;

import android.os.Build;

public class Constants {
	/** The device's API level. */
	public static final int API = Build.VERSION.SDK_INT;
}
