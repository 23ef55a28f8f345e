/*
 * Shows device photos in a horizontal strip inside a dialog and reports the tapped one.
 * setContentView builds the strip through getView, which attaches a CursorAdapter and starts
 * loader 1; the loader queries MediaStore image ids newest-first by DATE_ADDED and swaps each
 * result cursor into the adapter. Picasso loads each thumbnail from its content URI. A tap posts a
 * SelectPhotoEvent with the row id on the default EventBus and dismisses the dialog, whose size
 * depends on the orientation captured in initVariables.
 */
package com.torderio.chat.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import de.greenrobot.event.EventBus;
import com.torderio.android.view.hlistview.AbsHListView;
import com.torderio.android.view.hlistview.AdapterView;
import com.torderio.android.view.hlistview.HListView;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Event;
import com.torderio.chat.widget.SquaredImageView;
import com.squareup.picasso.Picasso;

public class PhotoPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private int orientation;
    private PhotoAdapter adapter;
    private LoaderManager.LoaderCallbacks<Cursor> mCursorCallbacks;

    public static PhotoPickerFragment newInstance() {
        PhotoPickerFragment fragment = new PhotoPickerFragment();

        return fragment;
    }

    /**
     * Public so callers can build the strip with their own context and loader manager; the adapter
     * field is replaced on each call and the loader callbacks write into that latest adapter.
     */
    public View getView(final Context context, LoaderManager loaderManager) {
        HListView listView = new HListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new PhotoAdapter(context);

        // The dp conversion uses mContext even when a different context is passed in.
        listView.setDividerWidth(Util.convertDPToPixels(mContext, 4));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        mCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Only _ID is projected: CursorAdapter needs an _id column for item ids, and
                // bindView builds each image URI from it.
                String[] projection = new String[] {
                        MediaStore.Images.ImageColumns._ID,
                };

                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Each new cursor replaces the previous one in the adapter, so reloads after
                // MediaStore changes refresh the strip.
                adapter.swapCursor(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Drops the cursor before the loader releases it so the adapter stops reading from
                // it.
                adapter.swapCursor(null);
            }
        };

        // Loader id 1; initLoader reuses an existing loader with this id and delivers its last
        // result if it has one.
        loaderManager.initLoader(1, null, mCursorCallbacks);

        return listView;
    }

    @Override
    protected String getWindowBackground() {
        return daoManager.getImageByName("com_torderio_black_transparent_window.9.png");
    }

    private class PhotoAdapter extends CursorAdapter {

        public PhotoAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Turns the row id into a content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI with /42
            // appended.
            final long sourceId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sourceId);

            final ViewHolder holder = (ViewHolder) view.getTag();

            // Grey placeholder until the load finishes; Picasso also cancels an earlier load into
            // the same recycled image view.
            Picasso.with(context).load(uri).placeholder(new ColorDrawable(ColorParser.parseColor("8E8E93"))).into(holder.photo);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final LinearLayout parent = new LinearLayout(context);
            parent.setLayoutParams(new AbsHListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final ViewHolder holder = new ViewHolder();

            holder.photo = new SquaredImageView(context);
            // Each cell is half the display height wide, so cell size follows the screen rather
            // than the dialog.
            holder.photo.setLayoutParams(new LinearLayout.LayoutParams(Util.getDisplayHeight(mContext) / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            parent.addView(holder.photo);

            parent.setTag(holder);

            return parent;
        }

        @Override
        public int getCount() {
            // Returns 0 until the first cursor has been swapped in.
            return getCursor() == null ? 0 : super.getCount();
        }
    }

    private class ViewHolder {
        SquaredImageView photo;
    }

    @Override
    protected void initVariables() {
        // Orientation is read once here; getWidth and getHeight use this stored value.
        orientation = Util.getScreenOrientation(mContext);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getYPos() {
        return 0;
    }

    @Override
    protected View getAnchor() {
        return null;
    }

    @Override
    protected int getWidth() {
        // Landscape: three quarters of the width and half the height; portrait: full width and a
        // third of the height, e.g. 1080x1920 portrait gives 1080x640.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Util.getDisplayWidth(mContext) * 3 / 4;
        } else {
            return Util.getDisplayWidth(mContext);
        }
    }

    @Override
    protected int getHeight() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Util.getDisplayHeight(mContext) / 2;
        } else {
            return Util.getDisplayHeight(mContext) / 3;
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView(mContext, getLoaderManager());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id comes from the cursor's _id column, so it is the MediaStore image id.
        EventBus.getDefault().post(new Event.SelectPhotoEvent(id));
        dismiss();
    }
}
