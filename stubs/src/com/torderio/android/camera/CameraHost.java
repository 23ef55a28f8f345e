package com.torderio.android.camera;

/**
 * Stand-in for the camera device library's CameraHost: what CameraView asks of and tells its host.
 */
public interface CameraHost {

    enum FailureReason {
        NO_CAMERAS_REPORTED, UNKNOWN
    }

    /**
     * Receives the JPEG bytes of a picture taken by CameraView.takePicture.
     */
    void saveImage(PictureTransaction xact, byte[] image);

    boolean useFrontFacingCamera();

    void autoFocusAvailable();

    void autoFocusUnavailable();

    void onCameraFail(FailureReason reason);
}
