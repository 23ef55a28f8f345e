package com.torderio.chat;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.android.TordeRioBaseDialog;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.chat.dao.ConversationManager;
import com.torderio.chat.model.Event;
import com.torderio.chat.ui.ClanListFragment;
import com.torderio.chat.ui.PlayerListFragment;
import com.torderio.chat.ui.RecentChatFragment;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Full-screen chat dialog: a close button above a tab strip and three pages, the recent topics,
 * the players and the clans. Opening it rebuilds the message cache and saves the game id the
 * player and clan pages send; a page loads when it is shown. Every TopicClickEvent opens that
 * conversation. Dismissing it also ends the host activity.
 */
public class ChatFragment extends TordeRioBaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageView imgClose;
	private ViewPager vp;

	private RecentChatFragment recentChatFragment;
	private PlayerListFragment playerListFragment;
	private ClanListFragment clanListFragment;

	private static final String TAG = "ChatFragment";
	private static final String COLOR_BACKGROUND = "#f4f4f6";
	private static final String COLOR_TAB = "#1d67f1";

	public static ChatFragment newInstance() {
		ChatFragment frag = new ChatFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The pages are made once, so the fields stay the fragments the pager shows.
		recentChatFragment = RecentChatFragment.newInstance();
		playerListFragment = PlayerListFragment.newInstance();
		clanListFragment = ClanListFragment.newInstance();
		EventBus.getDefault().register(this);
	}

	@Override
	protected View setContentView() {
		// Laid out as MediaFragment, without the camera button.
		int imgWH = DeviceUtil.convertDpToPixel(context, 48);
		int imgH = DeviceUtil.convertDpToPixel(context, 36);
		int margin = DeviceUtil.convertDpToPixel(context, 8);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		imgClose = new ImageView(context);
		ResourceUtil.setViewId(imgClose);
		ResourceUtil.setImageBitmap(imgClose, daoManager, "btn_menu_close.png");
		RelativeLayout.LayoutParams lp_imgClose = new RelativeLayout.LayoutParams(imgWH, imgH);
		lp_imgClose.setMargins(margin, margin, 0, 0);
		imgClose.setLayoutParams(lp_imgClose);
		imgClose.setClickable(true);
		imgClose.setOnClickListener(this);

		PagerSlidingTabStrip tab = new PagerSlidingTabStrip(context);
		ResourceUtil.setViewId(tab);
		tab.setTextColor(Color.parseColor(COLOR_TAB));
		tab.setGravity(Gravity.CENTER);
		tab.setUnderlineColor(Color.parseColor("#e8eaf1"));
		RelativeLayout.LayoutParams lp_tab = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH);
		lp_tab.addRule(RelativeLayout.BELOW, imgClose.getId());
		tab.setLayoutParams(lp_tab);

		vp = new ViewPager(context);
		ResourceUtil.setViewId(vp);
		vp.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lp_vp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp_vp.addRule(RelativeLayout.BELOW, tab.getId());
		vp.setLayoutParams(lp_vp);
		final String[] titles = {
				daoManager.getStringByKey("recent_chats", language),
				daoManager.getStringByKey("chat_players", language),
				daoManager.getStringByKey("chat_clans", language)
		};
		vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				if (position == 0)
					return recentChatFragment;
				return position == 1 ? playerListFragment : clanListFragment;
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		tab.setViewPager(vp);

		rl.addView(imgClose);
		rl.addView(tab);
		rl.addView(vp);

		return rl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ConversationManager.getInstance(context).syncMessages();
		// The player and clan pages send the saved game id, so the pages start after this reply.
		ws.getGameInfo(TAG, gameInfoListener, gameInfoErrorListener);
	}

	private Response.Listener<JSONObject> gameInfoListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (JSONUtil.getBoolean(response, "status", false) && JSONUtil.getInt(response, "errorCode", 0) == 0)
				pref.saveTordeRioGameId(JSONUtil.parseGameInfo(response).getGameId());
			initPages();
		}
	};

	private Response.ErrorListener gameInfoErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The recent topics come from the cache, so the pages start all the same.
			initPages();
		}
	};

	private void initPages() {
		vp.addOnPageChangeListener(this);
		onPageSelected(vp.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		// A page change comes after the pager has added the page. On open the first page may come
		// later; the recent topics page then reads the cache itself.
		if (position == 0)
			recentChatFragment.init();
		else if (position == 1)
			playerListFragment.init();
		else
			clanListFragment.init();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void onEventMainThread(Event.TopicClickEvent event) {
		Bundle bundle = new Bundle();
		bundle.putString("id", event.id);
		bundle.putString("type", event.type);

		// As HomeFragment opens a conversation: one at a time, over this dialog hidden until the
		// conversation's back stack entry is popped.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("CONVERSATION");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack("CONVERSATION");
		ft.hide(ChatFragment.this);
		ConversationFragment.newInstance(bundle).show(ft, "CONVERSATION");
	}

	public void onEventMainThread(Event.TopicUpdateEvent event) {
		recentChatFragment.init();
	}

	@Override
	public void onClick(View v) {
		if (v == imgClose)
			dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}
}
