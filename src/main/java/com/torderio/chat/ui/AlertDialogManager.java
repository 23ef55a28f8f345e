package com.torderio.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs of the chat screens.
 */
public class AlertDialogManager {

	/**
	 * Shows message with a button labelled positiveText, which calls listener, and a cancel button.
	 */
	public static void showBasicDialogWithListener(Context context, String message, String positiveText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveText, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
