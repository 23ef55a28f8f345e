package com.torderio.chat.commons;

import android.os.Build;

public class Constants {
	/** The device's API level. */
	public static final int API = Build.VERSION.SDK_INT;

	/** Message status: stored by the server, as every message of the history is. */
	public static final int MESSAGE_SENT = 0;
	/** Message status: sent from here, no answer yet. */
	public static final int MESSAGE_SENDING = 1;
	/** Message status: the upload or the send failed. */
	public static final int MESSAGE_FAILED = 2;
}
