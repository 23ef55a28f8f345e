/*
 * Shows a paged list of clans for the current game, loaded from the network and extended as the
 * user scrolls. Loading starts only when init is called, not from the lifecycle. A spinner shows
 * until the first response or error, and then the list appears. Each successful response appends
 * clans to the list behind the adapter and stores a cursor that the next request sends, so
 * onLoadMore fetches the following page. Tapping a clan posts a topic click event, or for guests
 * shows a dialog that opens another app by URI or falls back to a website.
 */
package com.torderio.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.support.v4.app.FragmentActivity;
import de.greenrobot.event.EventBus;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.JsonUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Clan;
import com.torderio.chat.model.Event;
import com.torderio.chat.network.NetworkOperator;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.chat.ui.adapter.ClanListAdapter;
import com.torderio.chat.widget.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanListFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadMoreScrollListener.LoadMoreListener {

	private ClanListAdapter adapter;
	private ListView listView;

	private List<Clan> clans = new ArrayList<Clan>();

	/**
	 * Paging cursor: empty for the first request, then replaced by the cursor in each successful
	 * response and sent with the next request.
	 */
	private String cursor = "";
	private ProgressBar loading;

	private NetworkOperator networkOperator;
	private FragmentActivity hostActivity;

	private final String TAG = ClanListFragment.class.getSimpleName();
	/**
	 * Lets the first load run only once; the error listener sets it back to false so a later init
	 * call tries again.
	 */
	private boolean inited = false;
	private TordeRioPreferences preferences;

	public static ClanListFragment newInstance() {
		ClanListFragment fragment = new ClanListFragment();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so hostActivity is set by the time initVariables hands it
		// to NetworkOperator.
		hostActivity = (FragmentActivity) activity;
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout mParent = new RelativeLayout(inflater.getContext());
		mParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mParent.setBackgroundColor(ColorParser.parseColor("f3f3f3"));

		loading = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		loading.setIndeterminate(true);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(Util.convertDPToPixels(mContext, 24), Util.convertDPToPixels(mContext, 24));
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(loadingParams);

		listView = new ListView(mContext);
		listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
		listView.setDividerHeight(1);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The adapter wraps the clans list itself, so adding to clans and calling
		// notifyDataSetChanged is how new pages appear.
		adapter = new ClanListAdapter(mContext, 0, clans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list stays hidden until the first reply, with the centered spinner in its place.
		listView.setVisibility(View.GONE);
		// Scrolling triggers onLoadMore, which requests the next page with the current cursor.
		listView.setOnScrollListener(new LoadMoreScrollListener(this));

		mParent.addView(loading);
		mParent.addView(listView);
		return mParent;
	}

	@Override
	protected void initVariables() {
		TordeRioVolley.init(mContext);
		networkOperator = NetworkOperator.getInstance().initialize(hostActivity);
		preferences = TordeRioPreferences.getInstance().init(mContext);
	}

	@Override
	protected void initActions() {
	}

	private void getClanList() {
		// Requests carry TAG so that onDetach can cancel them by that tag.
		networkOperator.getClanList(TAG, preferences.getTordeRioGameId(), cursor, getClansSuccess(), getClansError());
	}

	public void init() {

		if (inited) {
			// Already inited, so just return
			return;
		}

		inited = true;

		getClanList();
	}

	private Response.Listener<JSONObject> getClansSuccess() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				try {
					int errorCode = response.getInt("errorCode");
					boolean status = response.getBoolean("status");

					// Only a reply with status true and errorCode 0 changes the cursor or the
					// list; any other reply leaves both as they were, although the spinner is
					// still hidden.
					if (status && errorCode == 0) {
						JSONObject data = response.getJSONObject("data");
						cursor = data.getString("cursor");

						// Clans are parsed from the whole response, not from data, and added after
						// earlier pages; for example, a second page of 20 after a first page of 20
						// gives 40 rows.
						List<Clan> clanList = JsonUtil.parseGameClansList(response);
						for (Clan clan : clanList) {
							clans.add(clan);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A missing or wrongly typed errorCode, status, data or cursor field ends up
					// here before the list is touched.
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getClansError() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// The list shows, and the page asks again the next time it is selected.
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				inited = false;
			}
		};
	}

	@Override
	public void onLoadMore() {
		getClanList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Clan clan = (Clan) parent.getItemAtPosition(position);

		// The status is compared with "guest" ignoring case; any other status opens the clan
		// directly through the event bus.
		if (clan.getMemberStatus().equalsIgnoreCase("guest")) {
			// Alert guest, promoting TORDERIO App
			AlertDialogManager.showBasicDialogWithListener(mContext, "You must join clan first", "Join", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If the app with this package name is installed, a VIEW intent with a
					// custom-scheme URI is sent; each query value is URI-encoded so that names
					// with spaces or ampersands keep the parameters intact.
					if (Util.checkAppInstalled(mContext, "com.appota.torderio")) {
						// If TordeRio installed, then redirect.
						try {
							String clanUri = String.format("torderio://clan?clanId=%1$s&clanName=%2$s&apiKey=%3$s", Uri.encode(clan.getClanId()),
									Uri.encode(clan.getName()), Uri.encode(Util.getApiKey(mContext)));

							Intent intent = new Intent(Intent.ACTION_VIEW);

							intent.setData(Uri.parse(clanUri));
							startActivity(intent);

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// Else go to website
						Util.goToTordeRioWeb(mContext);
					}

				}
			});
		} else {
			// The event carries the clan id and the kind "clan".
			EventBus.getDefault().post(new Event.TopicClickEvent(clan.getClanId(), "clan"));
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels requests still pending under this tag, so their listeners do not touch the views
		// after the fragment is detached.
		networkOperator.cancelRequests(TAG);
	}

}
