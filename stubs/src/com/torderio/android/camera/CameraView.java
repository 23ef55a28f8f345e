package com.torderio.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device library's CameraView; it opens no camera. The preview is a plain
 * area, dark grey for the back camera and dark blue for the front one (the host's
 * useFrontFacingCamera). takePicture makes a 320x240 JPEG of that colour and hands it to the
 * host's saveImage on the calling thread. The stand-in has no autofocus, which it tells the host when the
 * preview starts.
 */
public class CameraView extends FrameLayout {

    private static final int PICTURE_WIDTH = 320;
    private static final int PICTURE_HEIGHT = 240;

    private CameraHost host;

    public CameraView(Context context) {
        super(context);
        // Fills its parent unless the caller sets other LayoutParams.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Called before the view is attached, since the preview asks the host which camera to show.
     */
    public void setHost(CameraHost host) {
        this.host = host;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackgroundColor(previewColor());
        host.autoFocusUnavailable();
    }

    /**
     * Takes a picture for the host set with setHost.
     */
    public void takePicture() {
        takePicture(new PictureTransaction(host));
    }

    /**
     * Calls the transaction host's saveImage with the JPEG, or its onCameraFail with UNKNOWN when
     * the JPEG cannot be encoded.
     */
    public void takePicture(PictureTransaction xact) {
        Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        picture.eraseColor(previewColor());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        boolean encoded = picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        if (encoded) {
            xact.getHost().saveImage(xact, jpeg.toByteArray());
        } else {
            xact.getHost().onCameraFail(CameraHost.FailureReason.UNKNOWN);
        }
    }

    private int previewColor() {
        return host.useFrontFacingCamera() ? 0xFF1A2A4A : Color.DKGRAY;
    }
}
