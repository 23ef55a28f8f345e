/*
 * Feeds a GridView square image cells for a list of Media, loading each one through Picasso from
 * the file at its url or from its thumb address, depending on the isLocal flag given at
 * construction.
 */
package com.torderio.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torderio.android.entity.Media;
import com.torderio.chat.widget.SquaredImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Square cells of a photo grid: an online photo shows its thumb URL, a local one (isLocal) the
 * file at its url.
 */
public class MediaAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes that the owner makes to the list show up on the adapter's next
     * refresh.
     */
    private ArrayList<Media> arrMedia;
    private boolean isLocal;

    public MediaAdapter(Context context, ArrayList<Media> arrMedia, boolean isLocal) {
        this.context = context;
        this.arrMedia = arrMedia;
        this.isLocal = isLocal;
    }

    @Override
    public int getCount() {
        return arrMedia.size();
    }

    @Override
    public Object getItem(int position) {
        return arrMedia.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only new cells get the square view, the center crop and
        // the placeholder color.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new SquaredImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.parseColor("#e8eaf1"));
        }

        Media media = arrMedia.get(position);
        // Loading into a recycled view replaces Picasso's earlier request for it, so a fast scroll
        // cannot leave an old image in a reused cell.
        if (isLocal) Picasso.with(context)
                            .load(new File(media.getUrl()))
                            .into(image);
        else Picasso.with(context)
                    .load(media.getThumb())
                    .into(image);

        return image;
    }
}
