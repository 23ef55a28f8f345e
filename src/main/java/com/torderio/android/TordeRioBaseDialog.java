/*
 * Base class for dialog fragments: a subclass supplies its body through setContentView(), and this
 * class places that body under a circular header image that overlaps its top edge. onCreate
 * fetches the shared web-service, preferences and DAO singletons and cancels pending requests.
 * onCreateView builds the layout from base64 images held by the DAO manager. onActivityCreated
 * retains the instance and sets the header's avatar images. onStart sizes the window to a share of
 * the screen that depends on orientation.
 */
package com.torderio.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import android.support.v4.app.DialogFragment;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.CircularNetworkImageView;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.DaoManager;

public abstract class TordeRioBaseDialog extends DialogFragment {

	/**
	 * Set in onCreate and set again in onCreateView, because a retained fragment can be attached
	 * to a new activity.
	 */
	protected Context context;
	protected TordeRioWS ws;
	protected TordeRioPreferences pref;
	protected String language;
	protected CircularNetworkImageView imgHeader;
	protected DaoManager daoManager;

	/**
	 * Called once per onCreateView; the returned view's layout params and background are replaced
	 * by this class.
	 */
	protected abstract View setContentView();

	@Override
	public void onStart() {
		super.onStart();

		// getDialog() is null when the fragment is not shown as a dialog, and then the window
		// setup is skipped.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();

			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount = 0.2f;
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				// Assignment replaces every flag already set but DIM_BEHIND; with NOT_TOUCH_MODAL,
				// touches outside the dialog reach the windows behind.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

				// WRAP_CONTENT remains only if the orientation is neither portrait nor landscape;
				// otherwise setLayout below overrides it.
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);

				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
				int width = DeviceUtil.getScreenWidth(context);
				int height = DeviceUtil.getScreenHeight(context);
				int padding = DeviceUtil.convertDpToPixel(context, 8f);
				int orientation = Util.getScreenOrientation(context);

				// Example at density 3 (padding 24 px): portrait 1080x1920 gives 1032x1280, and
				// landscape 1920x1080 gives 1280x1032; multiplying before dividing keeps integer
				// precision.
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
					window.setLayout(width - 2 * padding, 2 * height / 3);
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					window.setLayout(2 * width / 3, height - 2 * padding);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		ws = TordeRioWS.getInstance().initialize(context);
		// The service is a shared singleton, so this drops every request still pending, including
		// ones started by earlier dialogs.
		ws.cancelAll();

		pref = TordeRioPreferences.getInstance().init(context);
		daoManager = DaoManager.getInstance(context);
		// The language is read once here, so a later change is not seen until the fragment is
		// created again.
		language = pref.getCurrentLanguage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained instance outlives its activity, so the views are built on the current one.
		context = getActivity();
		// requestFeature must happen before the dialog receives its content, which occurs after
		// this method returns.
		Window window = getDialog().getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);

		int circularImageSize = DeviceUtil.convertDpToPixel(context, 64f);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		imgHeader = new CircularNetworkImageView(context);
		ResourceUtil.setViewBackground(imgHeader, createCircularBackground());

		// The 64 dp header is centred horizontally and, with no vertical rule, sits at the top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circularImageSize, circularImageSize);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgHeader.setLayoutParams(lp);

		View content = setContentView();
		RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The header avatar overlaps the top edge of the content
		lpContent.setMargins(0, circularImageSize / 3, 0, 0);
		content.setLayoutParams(lpContent);
		
		// The nine-patch chunk supplies the stretch regions; the empty Rect gives zero padding, so
		// the content is not inset by the image.
		Bitmap bitmap = ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_window_background.9.png"));
		ResourceUtil.setViewBackground(content, new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null));

		// Later children draw on top, so the header is added last to overlap the content's edge.
		layout.addView(content);
		layout.addView(imgHeader);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance survives configuration changes, which is why onCreateView
		// refreshes context.
		setRetainInstance(true);

		// The same base64 image is decoded twice, giving the default and error states separate
		// Bitmap objects.
		imgHeader.setDefaultImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));
		imgHeader.setErrorImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));
	}
	
	/**
	 * Layer padding nests: the second circle sits 1 dp inside the first and the third 4 dp inside.
	 * Both inner circles are white, so the visible result is a 1 dp #e8eaf1 ring around a white
	 * disc.
	 */
	private Drawable createCircularBackground() {
		int borderWidth = DeviceUtil.convertDpToPixel(context, 1f);
		int padding = DeviceUtil.convertDpToPixel(context, 3f);

		ShapeDrawable drawableCircle1 = new ShapeDrawable(new OvalShape());
		drawableCircle1.getPaint().setColor(Color.parseColor("#e8eaf1"));
		drawableCircle1.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);

		ShapeDrawable drawableCircle2 = new ShapeDrawable(new OvalShape());
		drawableCircle2.getPaint().setColor(Color.WHITE);
		drawableCircle2.setPadding(padding, padding, padding, padding);

		ShapeDrawable drawableCircle3 = new ShapeDrawable(new OvalShape());
		drawableCircle3.getPaint().setColor(Color.WHITE);

		return new LayerDrawable(new Drawable[] { drawableCircle1, drawableCircle2, drawableCircle3 });
	}
}
