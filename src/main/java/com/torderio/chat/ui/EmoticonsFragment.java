/*
 * Shows a dialog panel with an eight-column grid of emoji strings taken from the arguments bundle,
 * sized by the screen orientation read when the fragment is created. The base dialog class gets
 * its background, vertical offset, anchor, width and height through the overridden getters. The
 * emoji list must be in the arguments under "emojis" before initVariables runs.
 */
package com.torderio.chat.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torderio.chat.commons.Util;
import com.torderio.chat.ui.adapter.EmoticonsGridAdapter;

import java.util.ArrayList;

public class EmoticonsFragment extends BaseDialogFragment {

	private ArrayList<String> emojiCharacters;
	/**
	 * The view the panel sits above; none once the system rebuilds the fragment.
	 */
	private View anchor;
	private int orientation;

	public static EmoticonsFragment newInstance(View anchor, Bundle data) {
		EmoticonsFragment fragment = new EmoticonsFragment();
		fragment.setArguments(data);

		fragment.anchor = anchor;

		return fragment;
	}

	@Override
	protected void initVariables() {
		// Read from the arguments rather than a field, so the list is still there when the
		// fragment is rebuilt, unlike the anchor.
		emojiCharacters = getArguments().getStringArrayList("emojis");

		// The orientation is read once per instance, so width and height follow the orientation at
		// creation, not later rotations.
		orientation = Util.getScreenOrientation(mContext);
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(mContext);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setPadding(Util.convertDPToPixels(mContext, 8), 0, 0, 0);
		gridView.setHorizontalSpacing(Util.convertDPToPixels(mContext, 4));
		gridView.setVerticalSpacing(Util.convertDPToPixels(mContext, 4));
		gridView.setNumColumns(8);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(mContext, 0, emojiCharacters);
		gridView.setAdapter(adapter);
		return gridView;
	}

	@Override
	protected String getWindowBackground() {
		return daoManager.getImageByName("com_torderio_black_transparent_window.9.png");
	}

	@Override
	protected int getYPos() {
		// A vertical offset of 37 dp, converted to pixels for the screen density.
		return  Util.convertDPToPixels(mContext, 37);
	}

	@Override
	protected View getAnchor() {
		return anchor;
	}

	@Override
	protected int getWidth() {
		// Landscape uses two thirds of the display width, so 1920 px gives 1280; portrait uses the
		// full width.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Util.getDisplayWidth(mContext) * 2 / 3;
		else
			return Util.getDisplayWidth(mContext);
	}

	@Override
	protected int getHeight() {
		// Landscape takes half the display height, so 1080 px gives 540; portrait takes a third,
		// so 1920 px gives 640.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Util.getDisplayHeight(mContext) / 2;
		else
			return Util.getDisplayHeight(mContext) / 3;
	}

	@Override
	protected void loadData() {
	}

}
