package com.torderio.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.DialogFragment;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.DaoManager;

/**
 * Base for the small chat dialogs that build their views in code: initVariables runs in onCreate,
 * setContentView in onCreateView and loadData once the view exists. onStart sizes the window to
 * getWidth by getHeight over the nine-patch of getWindowBackground: with an anchor, its bottom edge
 * sits getYPos above the anchor's top on screen; without one, getYPos above the bottom of the screen.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected Context mContext;
	protected DaoManager daoManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before initVariables, so subclasses can use them there.
		mContext = getActivity();
		daoManager = DaoManager.getInstance(mContext);

		initVariables();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return setContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadData();
	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = getWidth();
		params.height = getHeight();
		View anchor = getAnchor();
		if (anchor != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			params.y = location[1] - getHeight() - getYPos();
		} else {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			params.y = getYPos();
		}
		window.setAttributes(params);

		Bitmap bg = Util.decodeBitmapFromBase64(getWindowBackground());
		window.setBackgroundDrawable(new NinePatchDrawable(getResources(), bg, bg.getNinePatchChunk(), new Rect(), null));
	}

	protected abstract void initVariables();

	protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Base64 of a nine-patch PNG of the local image store.
	 */
	protected abstract String getWindowBackground();

	protected abstract int getYPos();

	/**
	 * The view the window is placed above, or null for the bottom of the screen.
	 */
	protected abstract View getAnchor();

	protected abstract int getWidth();

	protected abstract int getHeight();

	protected abstract void loadData();
}
