package com.torderio.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner dialog that a touch outside it does not close.
 */
public class TordeRioProgress extends ProgressDialog {

	public TordeRioProgress(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	public TordeRioProgress(Context context, String message) {
		this(context);
		setMessage(message);
	}
}
