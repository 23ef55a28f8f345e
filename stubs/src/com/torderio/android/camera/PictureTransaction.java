package com.torderio.android.camera;

/**
 * Stand-in for the camera device library's PictureTransaction: one picture request and the host
 * that receives the picture.
 */
public class PictureTransaction {

    private final CameraHost host;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public CameraHost getHost() {
        return host;
    }
}
