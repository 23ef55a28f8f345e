package com.torderio.home.adapter;

import android.content.Context;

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

	public UserLoginPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		title = DaoManager.getInstance(context).getStringByKey("login", TordeRioPreferences.getInstance().init(context).getCurrentLanguage());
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
