/*
 * Shows the cached sticker packs in a dialog placed above an anchor view, as a four-column grid
 * over a scrolling bar of pack icons. loadData reads ConversationManager's cache, first filling an
 * empty cache through fetchStickerPacks, then showPacks adds one icon per pack and shows the first
 * pack. showPack swaps the grid adapter's items, so the grid holds a single pack at a time. The
 * orientation read in initVariables sizes the window through getWidth and getHeight, and requests
 * carry TAG so onDestroy can cancel them.
 */
package com.torderio.chat.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.torderio.chat.commons.JsonUtil;
import com.torderio.chat.commons.Util;
import com.torderio.chat.dao.ConversationManager;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.Sticker;
import com.torderio.chat.model.StickerPack;
import com.torderio.chat.network.NetworkOperator;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cached sticker packs: the stickers of one pack in a grid above a row of pack icons that
 * switch packs. An empty cache is filled from the server first. A tap posts a StickerClickEvent
 * and closes the dialog.
 */
public class StickerHolderFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Tag of the sticker pack request, by which onDestroy cancels it.
	 */
	private static final String TAG = StickerHolderFragment.class.getSimpleName();

	private View anchor;
	/**
	 * Read once in initVariables and used by getWidth and getHeight.
	 */
	private int orientation;
	private ConversationManager conversationManager;
	private ArrayAdapter<Sticker> adapter;
	private LinearLayout packBar;

	public static StickerHolderFragment newInstance(View anchor) {
		StickerHolderFragment fragment = new StickerHolderFragment();
		// getAnchor hands this view to BaseDialogFragment.onStart, which places the window above
		// it.
		fragment.anchor = anchor;
		return fragment;
	}

	/**
	 * Fetches the sticker packs and caches them with their stickers, unless the cache has some by
	 * then, and runs done. NetworkOperator must be initialized.
	 */
	public static void fetchStickerPacks(final Context context, String tag, final Runnable done) {
		NetworkOperator.getInstance().getStickerPacks(tag, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					List<StickerPack> packs = JsonUtil.parseStickerPacks(response);
					ConversationManager manager = ConversationManager.getInstance(context);
					// Another fetch may have filled the cache meanwhile.
					if (manager.getAllStickers().isEmpty()) {
						// Packs are saved first, then each pack's stickers under that pack's id.
						manager.saveStickerPacks(packs);
						for (StickerPack pack : packs)
							manager.saveStickers(pack.getStickers(), pack.getStickerPackId());
					}
					// done runs after any reply that parses, saved or not; a parse failure or a
					// network error skips it, and the caller hears nothing.
					done.run();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}

	@Override
	protected void initVariables() {
		orientation = Util.getScreenOrientation(mContext);
		conversationManager = ConversationManager.getInstance(mContext);
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout parent = new LinearLayout(mContext);
		parent.setOrientation(LinearLayout.VERTICAL);

		GridView gridView = new GridView(mContext);
		// Height 0 with weight 1 gives the grid all the height the pack bar leaves.
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		gridView.setNumColumns(4);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		adapter = new ArrayAdapter<Sticker>(mContext, 0, new ArrayList<Sticker>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; a new cell is 64dp tall and as wide as its stretched
				// column.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(mContext);
					image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(mContext, 64)));
				}
				// The image is loaded every time, so a recycled cell shows this position's
				// sticker.
				Picasso.with(mContext).load(getItem(position).getUrl()).into(image);
				return image;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
		packBar = new LinearLayout(mContext);
		// The scroll view lets the icon row grow wider than the dialog.
		scrollView.addView(packBar);

		parent.addView(gridView);
		parent.addView(scrollView);
		return parent;
	}

	@Override
	protected void loadData() {
		if (conversationManager.getAllStickers().isEmpty()) {
			// fetchStickerPacks requires an initialized NetworkOperator.
			NetworkOperator.getInstance().initialize(getActivity());
			fetchStickerPacks(mContext, TAG, new Runnable() {
				@Override
				public void run() {
					// Runs in the reply listener, which NetworkOperator delivers on the main
					// thread, so it may touch views.
					showPacks();
				}
			});
		} else {
			showPacks();
		}
	}

	/**
	 * One icon per cached pack; the first pack is shown.
	 */
	private void showPacks() {
		// Read back from the cache rather than the reply, so both paths show the same data.
		final List<StickerPack> packs = conversationManager.getAllStickers();
		int size = Util.convertDPToPixels(mContext, 36);
		for (final StickerPack pack : packs) {
			ImageView icon = new ImageView(mContext);
			icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			Picasso.with(mContext).load(pack.getIcon()).into(icon);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPack(pack);
				}
			});
			packBar.addView(icon);
		}
		// With no packs the bar and the grid stay empty.
		if (!packs.isEmpty())
			showPack(packs.get(0));
	}

	private void showPack(StickerPack pack) {
		// ArrayAdapter tells the grid of the change on clear and addAll, so no separate notify is
		// needed.
		adapter.clear();
		adapter.addAll(pack.getStickers());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped cell's sticker id is posted before the dialog closes.
		EventBus.getDefault().post(new Event.StickerClickEvent(adapter.getItem(position).getStickerId()));
		dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels a sticker pack fetch still pending under TAG.
		NetworkOperator.getInstance().cancelRequests(TAG);
	}

	@Override
	protected String getWindowBackground() {
		return daoManager.getImageByName("com_torderio_black_transparent_window.9.png");
	}

	@Override
	protected int getYPos() {
		// 37dp between the window's bottom edge and the anchor's top, or the screen bottom without
		// an anchor.
		return Util.convertDPToPixels(mContext, 37);
	}

	@Override
	protected View getAnchor() {
		return anchor;
	}

	/**
	 * As the emoticons: landscape two thirds of the display width and half its height, portrait
	 * the full width and a third of the height.
	 */
	@Override
	protected int getWidth() {
		// Integer arithmetic: a landscape display width of 1000 gives 1000 * 2 / 3 = 666 pixels.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Util.getDisplayWidth(mContext) * 2 / 3;
		else
			return Util.getDisplayWidth(mContext);
	}

	@Override
	protected int getHeight() {
		// Integer division rounds down: a display height of 1000 gives 500 in landscape and 333 in
		// portrait.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Util.getDisplayHeight(mContext) / 2;
		else
			return Util.getDisplayHeight(mContext) / 3;
	}
}
