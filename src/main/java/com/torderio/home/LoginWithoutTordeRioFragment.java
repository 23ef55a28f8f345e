/*
 * Shows a dialog with a tab strip above a pager of login pages, both built in code. onCreateView
 * removes the dialog title, lays the pager below the strip and binds the strip to the pager.
 * onStart runs after the dialog exists and fixes its height. onDismiss posts the event that closes
 * the TordeRio activity.
 */
package com.torderio.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import android.support.v4.view.ViewPager;
import com.torderio.android.TordeRioEvent;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.home.adapter.UserLoginPagerAdapter;

/**
 * Login dialog with a tab strip above a pager of login pages. Dismissing it also closes the TordeRio
 * activity through an event.
 */
public class LoginWithoutTordeRioFragment extends BaseLoginDialogFragment {
	private PagerSlidingTabStrip tab;
	private ViewPager vp;
	
	public static LoginWithoutTordeRioFragment newInstance() {
		LoginWithoutTordeRioFragment fragment = new LoginWithoutTordeRioFragment();
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window size is set in onStart because the dialog's window is ready by then; the
		// width wraps its content and the height is fixed at 312dp.
		getDialog().getWindow().setLayout(LayoutParams.WRAP_CONTENT, DeviceUtil.convertDpToPixel(context, 312));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title must be removed here, before the dialog is given its content view from what
		// this method returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		/* Root layout */
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.parseColor("#f4f4f6"));
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		/* Tab */
		tab = new PagerSlidingTabStrip(context);
		ResourceUtil.setViewId(tab);
		tab.setTextColor(Color.parseColor("#1d67f1"));
		tab.setUnderlineColor(Color.parseColor("#e8eaf1"));
		tab.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTab = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 48));
		tab.setLayoutParams(lpTab);

		/* Viewpager */
		vp = new ViewPager(context);
		ResourceUtil.setViewId(vp);
		vp.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lpVp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The pager sits below the strip, using the strip's view id.
		lpVp.addRule(RelativeLayout.BELOW, tab.getId());
		vp.setLayoutParams(lpVp);
		// The child fragment manager makes the page fragments belong to this dialog rather than to
		// the host activity.
		vp.setAdapter(new UserLoginPagerAdapter(getChildFragmentManager()));
		// The strip builds its tabs from the pager's adapter, so the adapter is set first.
		tab.setViewPager(vp);

		root.addView(tab);
		root.addView(vp);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Every dismiss, including back or an outside tap, posts FinishTordeRioActivity.
		EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
	}
}
