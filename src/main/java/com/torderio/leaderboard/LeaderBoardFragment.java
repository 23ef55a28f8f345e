/*
 * Builds the leaderboard dialog's view in code for the base dialog's setContentView hook: a close
 * image at the top left, a tab strip under it and a pager filling the rest. The pager's pages come
 * from HomePagerAdapter, and tab.setViewPager links the strip to the pager. The close image calls
 * dismiss, and onDismiss then posts the finish event, so every dismissal, not only the close tap,
 * ends the host activity.
 */
package com.torderio.leaderboard;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.view.ViewPager;
import com.torderio.android.TordeRioBaseDialog;
import com.torderio.android.TordeRioEvent;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.home.adapter.HomePagerAdapter;

/**
 * The game's leaderboard: a close button above a tab strip and a pager of the players and the
 * clans pages. Dismissing it also ends the host activity.
 */
public class LeaderBoardFragment extends TordeRioBaseDialog implements View.OnClickListener {

	private ImageView imgClose;
	private PagerSlidingTabStrip tab;
	private ViewPager vp;

	public static LeaderBoardFragment newInstance() {
		return new LeaderBoardFragment();
	}

	@Override
	protected View setContentView() {
		// The close image is 48x36dp, and its 36dp height is reused for the tab strip.
		int imgW = DeviceUtil.convertDpToPixel(context, 48);
		int imgH = DeviceUtil.convertDpToPixel(context, 36);
		int margin = DeviceUtil.convertDpToPixel(context, 8);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundColor(Color.parseColor("#f4f4f6"));
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		imgClose = new ImageView(context);
		ResourceUtil.setViewId(imgClose);
		ResourceUtil.setImageBitmap(imgClose, daoManager, "btn_menu_close.png");
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(imgW, imgH);
		lpClose.setMargins(margin, margin, 0, 0);
		imgClose.setLayoutParams(lpClose);
		imgClose.setClickable(true);
		imgClose.setOnClickListener(this);

		tab = new PagerSlidingTabStrip(context);
		ResourceUtil.setViewId(tab);
		tab.setTextColor(Color.parseColor("#1d67f1"));
		tab.setGravity(Gravity.CENTER);
		tab.setUnderlineColor(Color.parseColor("#e8eaf1"));
		RelativeLayout.LayoutParams lpTab = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH);
		// The strip and the pager are placed by the ids set through ResourceUtil.setViewId,
		// stacked close, tabs, pager.
		lpTab.addRule(RelativeLayout.BELOW, imgClose.getId());
		tab.setLayoutParams(lpTab);

		vp = new ViewPager(context);
		ResourceUtil.setViewId(vp);
		vp.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lpVp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpVp.addRule(RelativeLayout.BELOW, tab.getId());
		vp.setLayoutParams(lpVp);
		// The pages are nested in this dialog, so they use the child fragment manager.
		vp.setAdapter(new HomePagerAdapter(getChildFragmentManager(), context));
		// The strip reads the pager's adapter when linked, so this comes after setAdapter.
		tab.setViewPager(vp);

		rl.addView(imgClose);
		rl.addView(tab);
		rl.addView(vp);
		return rl;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base dismissal runs first; the finish event is posted only after it.
		super.onDismiss(dialog);
		EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
	}

	@Override
	public void onClick(View v) {
		if (v == imgClose)
			dismiss();
	}
}
