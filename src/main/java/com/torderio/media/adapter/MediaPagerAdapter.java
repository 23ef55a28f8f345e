package com.torderio.media.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;
import com.torderio.media.LocalPhotoFragment;
import com.torderio.media.OnlinePhotoFragment;

/**
 * Two pages: the online photos and the local ones, titled from the string store.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;

    /**
     * Built by MediaFragment, whose onCreate has opened the store and the preferences.
     */
    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
        DaoManager daoManager = DaoManager.getInstance();
        String lang = TordeRioPreferences.getInstance().getCurrentLanguage();

        titles = new String[] {
                daoManager.getStringByKey("online_photos", lang),
                daoManager.getStringByKey("local_photos", lang)
        };
    }

    @Override
    public Fragment getItem(int pos) {
        if (pos == 0)
            return OnlinePhotoFragment.newInstance();
        return LocalPhotoFragment.newInstance();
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
