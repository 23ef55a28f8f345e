package com.torderio.chat.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.model.TopicEntityDao;
import com.torderio.chat.ui.adapter.RecentChatAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent topics page of the chat: the cached topics, latest first. A row's tap posts a
 * TopicClickEvent (RecentChatAdapter).
 */
public class RecentChatFragment extends BaseFragment {

	private RecentChatAdapter adapter;
	private List<TopicEntity> topics = new ArrayList<TopicEntity>();

	public static RecentChatFragment newInstance() {
		RecentChatFragment fragment = new RecentChatFragment();

		return fragment;
	}

	@Override
	protected void initVariables() {
		adapter = new RecentChatAdapter(mContext, 0, topics);
	}

	@Override
	protected void initActions() {
		init();
	}

	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(mContext);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setBackgroundColor(ColorParser.parseColor("f3f3f3"));
		listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

		return listView;
	}

	/**
	 * The chat calls this when the page is shown, on open possibly before the page is made: the page
	 * then reads the cache once made (initActions).
	 */
	public void init() {
		if (adapter == null)
			return;

		topics.clear();
		topics.addAll(DaoManager.getInstance(mContext).getTopicEntityDao().queryBuilder()
				.orderDesc(TopicEntityDao.Properties.Time).list());
		adapter.notifyDataSetChanged();
	}
}
