package com.torderio.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast of the given text.
 */
public class TordeRioToast {
	private final Toast toast;

	public TordeRioToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
