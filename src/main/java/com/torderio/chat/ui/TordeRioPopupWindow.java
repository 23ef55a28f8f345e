/*
 * Abstract popup base that gives subclasses a nine-patch background, outside-touch dismissal and a
 * fixed screen position; subclasses only supply the content view. Both constructors end in one
 * setup routine that calls the abstract getView during construction, before subclass field
 * initialisers have run, so getView must not depend on those fields. A touch outside the popup
 * dismisses it after a short delay.
 */
package com.torderio.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import android.support.v4.app.FragmentManager;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.DaoManager;

public abstract class TordeRioPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;

    protected DaoManager daoManager;

    /**
     * Created on the constructing thread, which must have a Looper; it runs the delayed dismiss.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds between an outside touch and the dismiss.
     */
    private final static int DEFAULT_DELAY = 200;

    public TordeRioPopupWindow(Context context) {
        init(context);
    }

    public TordeRioPopupWindow(Context context, FragmentManager fragmentManager) {
        init(context, fragmentManager);
    }

    private void init(Context context) {
        // Passes a null fragment manager through to getView.
        init(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, FragmentManager fragmentManager) {

        this.context = context;

        daoManager = DaoManager.getInstance(context);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(android.R.anim.accelerate_decelerate_interpolator);

        // set background
        String base64Bitmap = daoManager.getImageByName("com_torderio_window_background.9.png");
        Bitmap bg = Util.decodeBitmapFromBase64(base64Bitmap);
        // The chunk read from the decoded bitmap makes the background stretch as a nine-patch; an
        // empty padding rect is given.
        setBackgroundDrawable(new NinePatchDrawable(context.getResources(), bg, bg.getNinePatchChunk(), new Rect(), null));

        // get view
        contentView = getView(context, fragmentManager);
        setContentView(contentView);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, DEFAULT_DELAY);
                    // Consumes outside touches; all other touches pass through to the popup.
                    return true;
                }
                return false;
            }
        });
    }

    public abstract View getView(Context context, FragmentManager fragmentManager);

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int sourceX = location[0];
        // Ignores x and y: places the popup at the parent's screen x minus its width and at half
        // the display height, e.g. a parent at x 500 with width 200 on a 1920-pixel-high display
        // gives (300, 960).
        super.showAtLocation(parent, gravity, sourceX - parent.getWidth(), Util.getDisplayHeight(context) / 2);
    }
}
