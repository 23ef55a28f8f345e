package com.torderio.home.adapter;

import android.content.Context;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;
import com.torderio.home.HomeClanFragment;
import com.torderio.home.HomePlayerFragment;

/**
 * Two pages. The page count follows titles, and the page content follows getItem.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
	private String[] titles;

	public HomePagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		DaoManager daoManager = DaoManager.getInstance(context);
		String lang = TordeRioPreferences.getInstance().init(context).getCurrentLanguage();
		
		// The order must match getItem: index 0 is the player page, index 1 the clan page.
		titles = new String[] {
				daoManager.getStringByKey("tab_players", lang),
				daoManager.getStringByKey("tab_clans", lang)
		};
	}

	@Override
	public Fragment getItem(int pos) {
		// Every position other than 0 returns the clan fragment, so adding a title adds another
		// clan page unless getItem changes.
		if (pos == 0)
			return HomePlayerFragment.newInstance();
		return HomeClanFragment.newInstance();
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
