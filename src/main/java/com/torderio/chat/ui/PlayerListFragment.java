/*
 * Shows a paged list of the players in the current game, loaded over the network. init starts the
 * first request once; later pages are requested through onLoadMore. Each request sends the stored
 * paging cursor, and a successful response replaces that cursor and appends players to the list
 * the adapter shares. initVariables must run before init because the request needs networkOperator
 * and preferences. Requests carry TAG so onDetach can cancel any still pending, and tapping a
 * player posts a TopicClickEvent on the default EventBus.
 */
package com.torderio.chat.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torderio.chat.model.Event;
import com.torderio.chat.model.People;
import com.torderio.chat.network.NetworkOperator;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.chat.ui.adapter.PeopleListAdapter;
import com.torderio.chat.widget.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		LoadMoreScrollListener.LoadMoreListener {

	private ListView listView;
	private ProgressBar loading;

	private PeopleListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is only appended to, after which the adapter is
	 * notified.
	 */
	private List<People> people = new ArrayList<People>();
	/**
	 * Paging token sent with each request; starts empty and is replaced by data.cursor after each
	 * successful page.
	 */
	private String cursor = "";

	private NetworkOperator networkOperator;

	private FragmentActivity hostActivity;

	private final String TAG = PlayerListFragment.class.getSimpleName();

	/**
	 * Guards init against repeat calls; the error listener clears it so a later init sends the
	 * request again.
	 */
	private boolean inited = false;

	private TordeRioPreferences preferences;

	public static PlayerListFragment newInstance() {
		PlayerListFragment fragment = new PlayerListFragment();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException unless the host is a FragmentActivity.
		hostActivity = (FragmentActivity) activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final RelativeLayout mParent = new RelativeLayout(inflater.getContext());
		mParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mParent.setBackgroundColor(ColorParser.parseColor("f3f3f3"));

		// loading view
		loading = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleLarge);
		loading.setIndeterminate(true);

		final RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				Util.convertDPToPixels(mContext, 24), Util
						.convertDPToPixels(mContext, 24));
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(loadingParams);

		// list view
		listView = new ListView(mContext);
		listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
		listView.setDividerHeight(1);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new PeopleListAdapter(mContext, 0, people);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Hidden until the first response or error arrives, while the centred spinner shows.
		listView.setVisibility(View.GONE);
		// The scroll listener is given this fragment as its LoadMoreListener, so it calls back
		// onLoadMore.
		listView.setOnScrollListener(new LoadMoreScrollListener(this));

		mParent.addView(loading);
		mParent.addView(listView);

		return mParent;
	}

	public void init() {
		if (inited) {
			return;
		}
		inited = true;

		getGamePlayers();
	}

	private void getGamePlayers() {
		// Sends the stored game id and the current cursor; the outcome goes to the two listeners
		// below.
		networkOperator.getGamePlayers(TAG, preferences.getTordeRioGameId(),
				cursor, getPlayersSuccess(), getPlayersError());
	}

	private Response.Listener<JSONObject> getPlayersSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Log.d(TAG, response.toString());

				// Any response swaps the spinner for the list, even a failed status or bad JSON.
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				try {
					int errorCode = response.getInt("errorCode");
					boolean status = response.getBoolean("status");

					// Both fields must report success; otherwise the players stay unchanged and
					// the cursor is not advanced.
					if (status && errorCode == 0) {
						JSONObject data = response.getJSONObject("data");

						// set current cursor position
						cursor = data.getString("cursor");

						// The parser is given the whole response, not the data object read above.
						List<People> peopleList = JsonUtil
								.parseGamePlayers(response);
						for (People p : peopleList) {
							people.add(p);
						}
						// Notifies once after all players are appended, so the list redraws once
						// per page.
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getPlayersError() {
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
	protected void initVariables() {
		TordeRioVolley.init(mContext);
		networkOperator = NetworkOperator.getInstance().initialize(hostActivity);
		preferences = TordeRioPreferences.getInstance().init(mContext);
	}

	@Override
	protected void initActions() {

	}

	@Override
	public void onLoadMore() {
		// Requests the next page with the cursor stored by the last successful response; the
		// inited flag is not consulted here.
		getGamePlayers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter at the tapped position.
		People people = (People) parent.getItemAtPosition(position);
		
		// A null or empty alias id falls back to the user id with type "user"; otherwise the alias
		// id is sent with type "alias".
		if (people.getAliasId() == null || TextUtils.isEmpty(people.getAliasId())) {
			EventBus.getDefault().post(new Event.TopicClickEvent(people.getUserId(), "user"));
		} else {
			EventBus.getDefault().post(new Event.TopicClickEvent(people.getAliasId(), "alias"));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cancels pending requests with this tag so their listeners do not touch the views after
		// detach.
		networkOperator.cancelRequests(TAG);
	}
}
