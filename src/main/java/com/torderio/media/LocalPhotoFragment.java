/*
 * Builds the local photo grid each time the view is created. The folder path comes from
 * StorageUtil.LOCAL_PHOTO_DIRECTORY with the package name filled in, and its PNG and JPEG files
 * are sorted newest first. Each file becomes a Media whose url is its absolute path. A GridView
 * shows them through MediaAdapter in local mode, with a message view as its empty view, and a tap
 * opens PhotoViewerFragment for that file on the back stack.
 */
package com.torderio.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import com.torderio.android.entity.Media;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;
import com.torderio.media.adapter.MediaAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Three-column grid of the images in the local photos folder (the screenshots of the camera
 * button), newest first, read when the page is built.
 */
public class LocalPhotoFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onCreateView in grid order, so onItemClick can map a tapped position straight to
     * its file.
     */
    private ArrayList<Media> arrMedia;

    public static LocalPhotoFragment newInstance() {
        LocalPhotoFragment frag = new LocalPhotoFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int margin = DeviceUtil.convertDpToPixel(context, 4);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        File folder = new File(String.format(StorageUtil.LOCAL_PHOTO_DIRECTORY, context.getPackageName()));
        // A missing folder lists null, like an empty one.
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Case-insensitive, with at least one character before the dot: "IMG.JPG" and
                // "a.jpeg" pass, while ".png" and "a.gif" do not.
                return name.matches("(?i).+\\.(png|jpe?g)");
            }
        });
        arrMedia = new ArrayList<Media>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments are swapped so that a larger lastModified sorts first: a file from
                    // 12:05 comes before one from 12:00.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                Media media = new Media();
                media.setUrl(file.getAbsolutePath());
                arrMedia.add(media);
            }
        }

        TextView txtEmpty = new TextView(context);
        // The store and the preferences are opened here with the context, because this fragment
        // does not extend the SDK base classes.
        txtEmpty.setText(DaoManager.getInstance(context).getStringByKey("no_photo_found", TordeRioPreferences.getInstance().init(context).getCurrentLanguage()));
        txtEmpty.setTextColor(Color.parseColor("#8e8e93"));
        txtEmpty.setGravity(Gravity.CENTER);
        txtEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GridView gv = new GridView(context);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Three stretched columns separated by 4dp gaps both ways.
        gv.setNumColumns(3);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv.setHorizontalSpacing(margin);
        gv.setVerticalSpacing(margin);
        gv.setAdapter(new MediaAdapter(context, arrMedia, true));
        gv.setOnItemClickListener(this);
        // The message shows while the grid has no item.
        gv.setEmptyView(txtEmpty);

        // Both views fill the root; the grid's empty-view handling shows txtEmpty and hides the
        // grid while arrMedia is empty.
        rl.addView(txtEmpty);
        rl.addView(gv);

        return rl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // As on the online page: one viewer at a time, closed by Back.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("PHOTO_VIEWER");
        if (prev != null) {
            // Removing any open viewer in the same transaction keeps only one on screen.
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The true flag marks the url as a local file path.
        PhotoViewerFragment.newInstance(arrMedia.get(position).getUrl(), true).show(ft, "PHOTO_VIEWER");
    }
}
