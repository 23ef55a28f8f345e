/*
 * Shows one image in a zoomable view inside a dialog, loaded with Picasso from a local file or a
 * URL. newInstance stores the path and source flag as arguments, and onCreate reads them back.
 * onCreateView builds the untitled layout, and onActivityCreated starts the load. onStart sizes
 * and dims the dialog window for the current orientation.
 */
package com.torderio.media;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import android.support.v4.app.DialogFragment;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.chat.commons.Util;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoViewerFragment extends DialogFragment {

    private ImageViewTouch image;
    private Context context;

    private String imagePath;
    private boolean isFromLocal;

    /**
     * The values are stored as arguments rather than fields, so the path and flag are restored
     * with the fragment when the framework recreates it.
     */
    public static PhotoViewerFragment newInstance(String imagePath, boolean isFromLocal){
        PhotoViewerFragment frag = new PhotoViewerFragment();

        Bundle args = new Bundle();
        args.putString("IMAGE_URL", imagePath);
        args.putBoolean("isFromLocal", isFromLocal);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getDialog() != null) {

            Window window = getDialog().getWindow();
            if (window != null) {

                WindowManager.LayoutParams windowParams = window.getAttributes();
                // This gives only a light dim behind the dialog, where 0 is no dim and 1 is fully
                // dark.
                windowParams.dimAmount = 0.2f;
                windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                // Assigning here replaces every flag the window had but the dim behind. With
                // not-touch-modal set, touches outside the dialog go to the windows behind it.
                windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The WRAP_CONTENT size set here is kept only when the orientation is neither
                // portrait nor landscape. In those two cases setLayout below replaces it.
                window.setAttributes(windowParams);

                int screenWidth = DeviceUtil.getScreenWidth(context);
                int screenHeight = DeviceUtil.getScreenHeight(context);
                int margin = DeviceUtil.convertDpToPixel(context, 8);
                int orientation = Util.getScreenOrientation(context);

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the dialog takes nearly the full width and two thirds of the
                    // height. For a 1080x1920 screen with a 16px margin this gives 1048 by 1280,
                    // and integer division drops any remainder.
                    window.setLayout(screenWidth - 2 * margin, 2 * screenHeight / 3);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape swaps the roles: two thirds of the width and the full height less
                    // both margins. On a 1920x1080 screen with a 16px margin this gives 1280 by
                    // 1048.
                    window.setLayout(2 * screenWidth / 3, screenHeight - 2 * margin);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // This relies on newInstance having set the arguments bundle with both keys.
        isFromLocal = getArguments().getBoolean("isFromLocal");
        imagePath = getArguments().getString("IMAGE_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature must be requested before the dialog gets its content, which this
        // view becomes after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);

        Context context = getActivity();
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        image = new ImageViewTouch(context, null);
        // FIT_TO_SCREEN scales the image to fit the view at the start, before any zoom.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        RelativeLayout.LayoutParams lp_image = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp_image.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(lp_image);

        rl.addView(image);

        return rl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag picks the source: a File for a local path, or the string itself for a remote
        // URL. The load runs here, after image has been built in onCreateView.
        if(isFromLocal) Picasso.with(context)
                                .load(new File(imagePath))
                                .into(image);
        else Picasso.with(context)
                    .load(imagePath)
                    .into(image);
    }
}
