/*
 * Builds a dialog of media tabs in code and turns its two header buttons into app-wide events.
 * setContentView lays out a close button and a camera button in the header row, a tab strip under
 * them and a pager under the strip, whose pages come from MediaPagerAdapter on the child fragment
 * manager. Closing the dialog in any way posts a finish event on the default EventBus. The camera
 * button also posts a screenshot request with a newly built file path.
 */
package com.torderio.media;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.view.ViewPager;
import com.torderio.android.TordeRioBaseDialog;
import com.torderio.android.TordeRioEvent;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.media.adapter.MediaPagerAdapter;

public class MediaFragment extends TordeRioBaseDialog implements View.OnClickListener {

    private ImageView imgClose;
    private ImageView imgCamera;
    private PagerSlidingTabStrip tab;
    private ViewPager vp;

    /**
     * Colours are kept as hex strings and turned into ints by Color.parseColor each time a view is
     * built.
     */
    private static final String COLOR_BACKGROUND = "#f4f4f6";
    private static final String COLOR_TAB = "#1d67f1";

    public static MediaFragment newInstance() {
        MediaFragment frag = new MediaFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setContentView() {
        // Sizes are given in dp and converted to pixels for the device. Both header buttons and
        // the tab strip share the 36dp height, and the buttons are 48dp wide.
        int imgWH = DeviceUtil.convertDpToPixel(context, 48);
        int imgH = DeviceUtil.convertDpToPixel(context, 36);
        int margin = DeviceUtil.convertDpToPixel(context, 8);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imgClose = new ImageView(context);
        // The BELOW rules further down look views up by getId(), so each view goes through
        // ResourceUtil.setViewId before any rule refers to it.
        ResourceUtil.setViewId(imgClose);
        ResourceUtil.setImageBitmap(imgClose, daoManager, "btn_menu_close.png");
        RelativeLayout.LayoutParams lp_imgClose = new RelativeLayout.LayoutParams(imgWH, imgH);
        lp_imgClose.setMargins(margin, margin, 0, 0);
        imgClose.setLayoutParams(lp_imgClose);
        imgClose.setClickable(true);
        imgClose.setOnClickListener(this);

        imgCamera = new ImageView(context);
        ResourceUtil.setViewId(imgCamera);
        ResourceUtil.setImageBitmap(imgCamera, daoManager, "btn_menu_camera.png");
        RelativeLayout.LayoutParams lp_imgCamera = new RelativeLayout.LayoutParams(imgWH, imgH);
        lp_imgCamera.setMargins(0, margin, margin, 0);
        // With no horizontal rule the close button sits at the top left. This rule moves the
        // camera button to the right edge of the same row, and its margins mirror the close
        // button's.
        lp_imgCamera.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgCamera.setLayoutParams(lp_imgCamera);
        imgCamera.setClickable(true);
        imgCamera.setOnClickListener(this);

        tab = new PagerSlidingTabStrip(context);
        ResourceUtil.setViewId(tab);
        tab.setTextColor(Color.parseColor(COLOR_TAB));
        tab.setGravity(Gravity.CENTER);
        tab.setUnderlineColor(Color.parseColor("#e8eaf1"));
        RelativeLayout.LayoutParams lp_tab = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgH);
        // The strip goes under the close button. The camera button has the same height and top
        // margin, so the strip also clears it.
        lp_tab.addRule(RelativeLayout.BELOW, imgClose.getId());
        tab.setLayoutParams(lp_tab);

        vp = new ViewPager(context);
        ResourceUtil.setViewId(vp);
        vp.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams lp_vp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp_vp.addRule(RelativeLayout.BELOW, tab.getId());
        vp.setLayoutParams(lp_vp);
        // The adapter gets the child fragment manager, so what it manages is tied to this dialog
        // rather than to the activity.
        vp.setAdapter(new MediaPagerAdapter(getChildFragmentManager()));
        // This is bound only after setAdapter, so the strip is given a pager that already has its
        // adapter.
        tab.setViewPager(vp);

        // Add order sets drawing order: later views draw over earlier ones where they overlap.
        rl.addView(imgClose);
        rl.addView(imgCamera);
        rl.addView(tab);
        rl.addView(vp);

        return rl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // imgHeader and daoManager come from TordeRioBaseDialog. The header image is set once the
        // view exists.
        ResourceUtil.setImageBitmap(imgHeader, daoManager, "head_media.png");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // This runs for every kind of dismissal, including the dismiss() from the close button, so
        // each close asks subscribers to finish the activity.
        EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
    }

    @Override
    public void onClick(View v) {

        // One listener serves both header buttons, so clicks are told apart by view identity.
        if(v == imgClose) dismiss();
        else if( v == imgCamera ) {

            // The finish event is posted before the screenshot request, so subscribers on the
            // default bus receive them in that order.
            EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());

            String folder = String.format(StorageUtil.LOCAL_PHOTO_DIRECTORY, context.getPackageName());
            // The timestamp is appended straight after the formatted folder with no separator
            // added, so the folder string must already end with one. A time of 1700000000000 gives
            // a file named 1700000000000.png in that folder.
            String fileName = folder + System.currentTimeMillis() + ".png";
            EventBus.getDefault().post(new TordeRioEvent.TakeScreenshot(fileName));
        }
    }
}
