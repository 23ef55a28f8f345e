/*
 * Shows a full-screen camera preview with a shutter button and a front/back switch, and turns a
 * captured photo into a photo-selection event. The shutter calls takePicture; the inner host
 * receives the JPEG bytes in saveImage, writes them to a file on a Bolts background task, then
 * asks the media scanner to index that file with this fragment as listener. When the scan
 * finishes, onScanCompleted looks up the newest image id in MediaStore, posts a SelectPhotoEvent
 * on the default EventBus and dismisses the dialog. The switch button replaces this fragment with
 * a new instance whose camera choice is flipped and saved in preferences.
 */
package com.torderio.chat.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import bolts.Task;
import com.torderio.android.camera.CameraHost;
import com.torderio.android.camera.CameraView;
import com.torderio.android.camera.PictureTransaction;
import com.torderio.android.camera.SimpleCameraHost;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.Event;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class FloatCameraFragment extends BaseCameraFragment implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Argument key read by the host's useFrontFacingCamera; it is set only through newInstance.
     */
    private final static String KEY_USE_FFC = "com.commonsware.cwac.camera.demo.USE_FFC";
    /**
     * MIME types passed to the media scanner alongside the single saved path.
     */
    private static final String[] SCAN_TYPES = { "image/jpeg" };
    private boolean singleShotProcessing = true;

    private TordeRioPreferences preferences;
    private DaoManager daoManager;

    /**
     * Use this factory rather than the constructor: the host reads its camera choice from the
     * arguments bundle, and getArguments() returns null on a fragment built without it.
     */
    public static FloatCameraFragment newInstance(boolean useFFC) {
        FloatCameraFragment f = new FloatCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_USE_FFC, useFFC);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The preferences singleton holds the front-camera flag that the switch button reads and
        // flips.
        preferences = TordeRioPreferences.getInstance().init(mContext);

        // The host is set in onCreate so it is in place before onCreateView asks the base class
        // for the camera view.
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new FloatCameraHost(getActivity()));
        setHost(builder.scanSavedImage(true).useSingleShotMode(false).build());

        daoManager = DaoManager.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(mContext);
        root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The base class supplies the preview; the cast assumes it returns a CameraView.
        CameraView cameraView = (CameraView) super.onCreateView(inflater, container, savedInstanceState);

        ImageButton btnTakePicture = new ImageButton(mContext);
        // 48dp shutter button, centred horizontally and 8dp above the bottom edge.
        RelativeLayout.LayoutParams btnTakeParams = new RelativeLayout.LayoutParams(Util.convertDPToPixels(mContext, 48), Util.convertDPToPixels(mContext, 48));
        btnTakeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnTakeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnTakeParams.bottomMargin = Util.convertDPToPixels(mContext, 8);

        btnTakePicture.setLayoutParams(btnTakeParams);

        Util.setViewBackground(btnTakePicture, null);
        // Button art is stored as base64 in the local database and decoded each time the view is
        // created.
        btnTakePicture.setImageBitmap(Util.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_btn_take_picture.png")));

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        ImageButton btnChangeCamera = new ImageButton(mContext);
        // Smaller 32dp switch button in the bottom-left corner with 8dp insets on both sides.
        RelativeLayout.LayoutParams btnChangeParams = new RelativeLayout.LayoutParams(Util.convertDPToPixels(mContext, 32), Util.convertDPToPixels(mContext, 32));
        btnChangeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnChangeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnChangeParams.leftMargin = Util.convertDPToPixels(mContext, 8);
        btnChangeParams.bottomMargin = Util.convertDPToPixels(mContext, 8);

        btnChangeCamera.setLayoutParams(btnChangeParams);

        Util.setViewBackground(btnChangeCamera, null);
        btnChangeCamera.setImageBitmap(Util.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_btn_change_camera.png")));

        btnChangeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog, then shows a replacement tagged "camera"; any fragment
                // already under that tag is removed in the same transaction so only one camera
                // dialog remains.
                dismiss();
                boolean useFrontCamera = preferences.isUseFrontCamera();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("camera");
                if (prev != null) {
                    ft.remove(prev);
                }

                FloatCameraFragment floatCameraFragment;
                // The new instance's camera comes from the stored flag, not from this fragment's
                // own argument, and the flag is flipped to match: stored true gives
                // newInstance(false) and stores false.
                if (useFrontCamera) {
                    floatCameraFragment = newInstance(false);
                    preferences.setUseFrontCamera(false);
                } else {
                    floatCameraFragment = newInstance(true);
                    preferences.setUseFrontCamera(true);
                }

                floatCameraFragment.show(ft, "camera");
            }
        });

        // Add order sets drawing order: the preview goes first so both buttons draw above it.
        root.addView(cameraView);
        root.addView(btnTakePicture);
        root.addView(btnChangeCamera);

        return root;
    }

    /**
     * Called by the media scanner once savePhoto's file is indexed; the path and uri it receives
     * are not used.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        String[] projection = { MediaStore.Images.ImageColumns._ID };

        // Get the most recent image
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        // Only the id column is read, sorted by DATE_TAKEN descending, so the first row is
        // whichever image has the latest capture time; with no rows nothing is posted but the
        // dialog still closes.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // Subscribers receive a MediaStore image id, the same kind of id PhotoPickerFragment
            // posts from its list.
            EventBus.getDefault().post(new Event.SelectPhotoEvent(id));
        }
        cursor.close();

        dismiss();
    }

    boolean isSingleShotProcessing() {
        return singleShotProcessing;
    }

    /**
     * Casts the host activity, so calling this from an activity that does not implement Contract
     * throws ClassCastException.
     */
    Contract getContract() {
        return ((Contract) getActivity());
    }

    interface Contract {
        boolean isSingleShotMode();

        void setSingleShotMode(boolean mode);
    }

    /**
     * Inner, non-static class so it can read this fragment's arguments and context.
     */
    class FloatCameraHost extends SimpleCameraHost {

        public FloatCameraHost(Context _ctxt) {
            super(_ctxt);
        }


        @Override
        public boolean useFrontFacingCamera() {
            // Read on each call from the arguments bundle written by newInstance.
            return (getArguments().getBoolean(KEY_USE_FFC));

        }

        @Override
        public boolean useSingleShotMode() {
            return true;
        }

        @Override
        public void saveImage(PictureTransaction xact, byte[] image) {
            // The transaction is ignored; only the JPEG bytes are saved, off the calling thread.
            savePhotoAsync(image);
        }

        private void savePhotoAsync(final byte [] image) {
            // Runs on a Bolts background thread; the returned Task is not kept, so its result is
            // not observed here.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    savePhoto(image, FloatCameraFragment.this);
                    return null;
                }
            });
        }

        private void savePhoto(final byte[] image, final MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
            File photo = getPhotoPath();
            // Deletes any existing file at the target path so the new bytes replace it.
            if (photo.exists()) {
                photo.delete();
            }
            try {
                FileOutputStream fos=new FileOutputStream(photo.getPath());
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                bos.write(image);
                bos.flush();
                // Flushing the buffer and syncing the file descriptor before close pushes the
                // bytes to storage before the scanner reads the file.
                fos.getFD().sync();
                bos.close();

                // When scanning is off, onScanCompleted never runs, so no event is posted and the
                // dialog stays open.
                if (scanSavedImage()) {
                    MediaScannerConnection.scanFile(FloatCameraFragment.this.mContext,
                            new String[] { photo.getPath() },
                            SCAN_TYPES, onScanCompletedListener);
                }
            }
            catch (IOException e) {
                // Write failures go to the host's handler; no scan is started, so no selection
                // event follows.
                handleException(e);
            }
        }

        @Override
        public void autoFocusAvailable() {
        }

        @Override
        public void autoFocusUnavailable() {
        }

        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            super.onCameraFail(reason);

            // Shown after the base class has handled the failure.
            Toast.makeText(getActivity(),
                    "Sorry, but you cannot use the camera now!",
                    Toast.LENGTH_LONG).show();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
        }


    }


}
