package com.torderio.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;
import com.torderio.home.LoginWithTordeRioFragment;

/**
 * The pages of LoginWithoutTordeRioFragment: one, the TordeRio account login form.
 */
public class UserLoginPagerAdapter extends FragmentStatePagerAdapter {
	private String title;

	/**
	 * Built by LoginWithoutTordeRioFragment, whose onCreate has opened the store and the preferences.
	 */
	public UserLoginPagerAdapter(FragmentManager fm) {
		super(fm);
		title = DaoManager.getInstance().getStringByKey("login", TordeRioPreferences.getInstance().getCurrentLanguage());
	}

	@Override
	public Fragment getItem(int pos) {
		return LoginWithTordeRioFragment.newInstance();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title;
	}
}
