package com.torderio.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera device library's SimpleCameraHost: the back camera, pictures saved to one
 * file in the app's pictures folder (each shot replaces the last) and, when scanSavedImage is set,
 * handed to the media scanner. Failures are logged.
 */
public class SimpleCameraHost implements CameraHost, Camera.AutoFocusCallback {

    private static final String TAG = "SimpleCameraHost";
    private static final String PHOTO_NAME = "camera.jpg";

    private final Context context;
    private boolean scanSavedImage = true;
    private boolean useSingleShotMode;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    /**
     * Sets the options of a host and returns that same host from build.
     */
    public static class Builder {

        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public Builder scanSavedImage(boolean scanSavedImage) {
            host.scanSavedImage = scanSavedImage;
            return this;
        }

        public Builder useSingleShotMode(boolean useSingleShotMode) {
            host.useSingleShotMode = useSingleShotMode;
            return this;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }

    /**
     * The file a picture is saved to; its folder is made if missing.
     */
    public File getPhotoPath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, PHOTO_NAME);
    }

    public boolean scanSavedImage() {
        return scanSavedImage;
    }

    public boolean useSingleShotMode() {
        return useSingleShotMode;
    }

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File photo = getPhotoPath();
        try {
            FileOutputStream fos = new FileOutputStream(photo);
            fos.write(image);
            fos.close();
            if (scanSavedImage()) {
                MediaScannerConnection.scanFile(context, new String[] { photo.getPath() }, new String[] { "image/jpeg" }, null);
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    public void handleException(Exception e) {
        Log.e(TAG, "Camera host error", e);
    }

    @Override
    public void onCameraFail(CameraHost.FailureReason reason) {
        Log.e(TAG, "Camera failed: " + reason);
    }

    @Override
    public void autoFocusAvailable() {
    }

    @Override
    public void autoFocusUnavailable() {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d(TAG, "Auto focus " + (success ? "succeeded" : "failed"));
    }
}
