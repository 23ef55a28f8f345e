/*
 * Builds the content of a popup with three equal-width buttons in a row for adding to a chat: take
 * a photo, pick a photo, or pick a sticker. The popup base class calls getView with the context
 * and fragment manager. Each click listener closes the popup and then shows a dialog fragment
 * through that manager. The anchor view kept from construction goes only to the sticker fragment,
 * and the stored preferences choose which camera the camera fragment starts with.
 */
package com.torderio.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.Util;

public class AddAttachmentWindow extends TordeRioPopupWindow {

	private TordeRioPreferences preferences;
	private View anchor;

	public AddAttachmentWindow(Context context, FragmentManager fragmentManager, View anchor) {
		super(context, fragmentManager);
		// The preferences object is kept, and the camera setting is read only when the camera
		// button is pressed, so the value current at that moment is used.
		preferences = TordeRioPreferences.getInstance().init(context);

		this.anchor = anchor;
	}

	@Override
	public View getView(final Context context, final FragmentManager fragmentManager) {

		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.setOrientation(LinearLayout.HORIZONTAL);

		/*
		 * Take a photo
		 */
		RelativeLayout btnCamera = new RelativeLayout(context);
		// Width 0 with weight 1 gives each of the three buttons a third of the row; the photo and
		// sticker buttons repeat these parameters.
		btnCamera.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnCamera.setClickable(true);
		// All three buttons get the same background, a selector Util builds from this ARGB color
		// string.
		Util.setViewBackground(btnCamera, Util.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), 0));

		ImageView iconCamera = new ImageView(context);
		RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// These centering parameters are reused by the photo and sticker icons, so every icon sits
		// in the middle of its button.
		iconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconCamera.setLayoutParams(iconLP);
		// The icon bitmap comes from a stored image looked up by file name, then decoded from
		// Base64.
		iconCamera.setImageBitmap(Util.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_ic_camera.png")));
		btnCamera.addView(iconCamera);

		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup is dismissed first, so it does not stay over the fragment that is
				// about to open.
				dismiss();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				// A fragment still registered under the same tag is removed in the same
				// transaction, so repeated taps replace the camera dialog rather than stacking a
				// second one; addToBackStack lets Back reverse the transaction.
				Fragment prev = fragmentManager.findFragmentByTag("camera");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// The stored preference is passed as the front-camera flag for the new fragment.
				FloatCameraFragment floatCameraFragment = FloatCameraFragment.newInstance(preferences.isUseFrontCamera());
				floatCameraFragment.show(ft, "camera");
			}
		});

		/*
		 * Pick a photo
		 */
		RelativeLayout btnPhoto = new RelativeLayout(context);
		btnPhoto.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnPhoto.setClickable(true);
		Util.setViewBackground(btnPhoto, Util.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), 0));

		ImageView iconPhoto = new ImageView(context);
		iconPhoto.setLayoutParams(iconLP);
		iconPhoto.setImageBitmap(Util.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_ic_photo.png")));
		btnPhoto.addView(iconPhoto);

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Same remove-then-show pattern as the camera button, under its own tag.
				Fragment prev = fragmentManager.findFragmentByTag("photoPickerFragment");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				PhotoPickerFragment photoPickerFragment = PhotoPickerFragment.newInstance();
				photoPickerFragment.show(ft, "photoPickerFragment");
			}
		});

		/*
		 * Pick a sticker
		 */
		RelativeLayout btnSticker = new RelativeLayout(context);
		btnSticker.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnSticker.setClickable(true);
		Util.setViewBackground(btnSticker, Util.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), 0));

		ImageView iconSticker = new ImageView(context);
		iconSticker.setLayoutParams(iconLP);
		iconSticker.setImageBitmap(Util.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_ic_sticker.png")));
		btnSticker.addView(iconSticker);

		btnSticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment prev = fragmentManager.findFragmentByTag("sticker");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Only the sticker fragment receives the anchor view given to the constructor.
				StickerHolderFragment fragment = StickerHolderFragment.newInstance(anchor);
				fragment.show(ft, "sticker");
			}
		});

		// The order of addView calls sets the left-to-right order: camera, photo, sticker.
		parent.addView(btnCamera);
		parent.addView(btnPhoto);
		parent.addView(btnSticker);

		return parent;
	}
}
