package com.torderio.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import android.support.v4.app.DialogFragment;
import com.torderio.android.camera.CameraHost;
import com.torderio.android.camera.CameraView;

/**
 * Dialog holding a camera preview. The host is set with setHost in onCreate, before the view is
 * made, and receives the pictures that takePicture takes.
 */
public class BaseCameraFragment extends DialogFragment {

	protected Context mContext;
	private CameraHost host;
	private CameraView cameraView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
	}

	/**
	 * Returns the preview, a CameraView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		cameraView = new CameraView(getActivity());
		cameraView.setHost(host);
		return cameraView;
	}

	public void setHost(CameraHost host) {
		this.host = host;
	}

	public void takePicture() {
		cameraView.takePicture();
	}
}
