/*
 * Builds and applies drawables for views made in code. Images come from DaoManager as base64 text
 * and pass through decodeBitmapFromBase64, then become an image, a left compound drawable or a
 * nine-patch background. setViewId gives views the ids that RelativeLayout rules need.
 */
package com.torderio.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderio.chat.model.DaoManager;

/**
 * UI helpers over the images of the local store (base64 PNGs named like "ic_sdk_email.png").
 */
public class ResourceUtil {

	/**
	 * One colour while pressed, the other otherwise.
	 */
	public static Drawable createButtonColorSelector(Context context, int pressedColor, int normalColor) {
		// StateListDrawable picks the first entry that matches the current state, so the pressed
		// entry must come first; the empty state set matches every state.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		selector.addState(new int[] {}, new ColorDrawable(normalColor));
		return selector;
	}

	public static Bitmap decodeBitmapFromBase64(String base64) {
		// Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
		// returns null when the bytes are not an image.
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static void setImageBitmap(ImageView view, DaoManager daoManager, String name) {
		// The image is decoded again on every call; nothing is cached here.
		view.setImageBitmap(decodeBitmapFromBase64(daoManager.getImageByName(name)));
	}

	public static void setCompoundDrawablesLeft(Context context, TextView view, DaoManager daoManager, String name) {
		// WithIntrinsicBounds sizes the drawable to the bitmap's own width and height, so no
		// setBounds call is needed.
		Drawable left = new BitmapDrawable(context.getResources(), decodeBitmapFromBase64(daoManager.getImageByName(name)));
		view.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
	}

	/**
	 * A null drawable clears the background.
	 */
	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * The image must be a crunched ".9.png": its own chunk says how it stretches.
	 */
	public static void setViewBackgroundNinePatch(Context context, View view, DaoManager daoManager, String name) {
		// getNinePatchChunk returns null for a bitmap that carries no chunk.
		Bitmap bitmap = decodeBitmapFromBase64(daoManager.getImageByName(name));
		// The empty Rect gives the background no padding of its own.
		setViewBackground(view, new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null));
	}

	public static void setViewId(View view) {
		// generateViewId returns an id that does not clash with resource ids. ChatFragment's BELOW
		// rules need one on each view they refer to.
		view.setId(View.generateViewId());
	}
}
