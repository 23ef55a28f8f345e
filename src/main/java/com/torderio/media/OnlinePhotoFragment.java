/*
 * Shows online photos in a three-column grid, fetched page by page, and opens a viewer on tap.
 * onCreate gets the web service and preference singletons, and onCreateView builds a spinner over
 * a hidden grid. onActivityCreated then creates the list and adapter and asks for the first page.
 * Each reply goes to photoListener or photoErrorListener, which swap the spinner for the grid.
 * Successful replies append to arrMedia and store cursor and count, and onLoadMore, driven by
 * OnLoadMoreListener on the grid's scroll, fetches further pages with the stored cursor.
 */
package com.torderio.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.entity.Media;
import com.torderio.android.interfaces.OnLoadMoreListener;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.TordeRioPreferences;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.chat.model.DaoManager;
import com.torderio.media.adapter.MediaAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePhotoFragment extends Fragment implements AdapterView.OnItemClickListener, OnLoadMoreListener.LoadMoreListener {

    private Context context;
    private TordeRioWS ws;
    private TordeRioPreferences pref;

    private ProgressBar loading;
    private GridView gv;

    /**
     * This is paging state from the last successful reply. cursor is sent with the next request
     * and is null for the first one; count decides whether another page is asked for.
     */
    private String cursor;
    private int count;
    private MediaAdapter adapter;
    /**
     * This list is passed to the adapter at creation. The success listener appends to it and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Media> arrMedia;


    /**
     * TAG is passed with each request and to cancelAll in onDestroy.
     */
    private static final String TAG = "OnlinePhotoFragment";
    /**
     * This is the page size asked for in every request, and onLoadMore compares the last count
     * against it.
     */
    private static final int PAGE_SIZE = 20;

    public static OnlinePhotoFragment newInstance() {
        OnlinePhotoFragment frag = new OnlinePhotoFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        ws = TordeRioWS.getInstance().initialize(context);
        pref = TordeRioPreferences.getInstance().init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int margin = DeviceUtil.convertDpToPixel(context, 4);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        loading.setIndeterminate(true);
        RelativeLayout.LayoutParams lp_loading = new RelativeLayout.LayoutParams(DeviceUtil.convertDpToPixel(context, 24), DeviceUtil.convertDpToPixel(context, 24));
        lp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading.setLayoutParams(lp_loading);
        loading.setVisibility(View.VISIBLE);

        gv = new GridView(context);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setNumColumns(3);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv.setHorizontalSpacing(margin);
        gv.setVerticalSpacing(margin);
        // The grid stays invisible, not gone, while the spinner shows, until the first reply.
        // Either listener then swaps the two.
        gv.setVisibility(View.INVISIBLE);
        gv.setOnItemClickListener(this);
        // OnLoadMoreListener watches the grid's scrolling and calls back onLoadMore on this
        // fragment.
        gv.setOnScrollListener(new OnLoadMoreListener(this));

        rl.addView(loading);
        rl.addView(gv);

        return rl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list, adapter and first request come here, after onCreateView, because gv.setAdapter
        // needs the grid built there.
        arrMedia = new ArrayList<Media>();
        adapter = new MediaAdapter(context, arrMedia, false);
        gv.setAdapter(adapter);

        // cursor is still null at this point, so this asks for the first page of PAGE_SIZE photos.
        ws.getPhoto(TAG, PAGE_SIZE, cursor, photoListener, photoErrorListener);
    }

    private Response.Listener<JSONObject> photoListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            TordeRioLog.i(context, "get photo request success");
            TordeRioLog.d(response.toString());

            loading.setVisibility(View.GONE);
            gv.setVisibility(View.VISIBLE);

            // Missing fields fall back to false and 0, so a reply without status counts as failed.
            // A failed status or a non-zero errorCode leaves the list as it was and shows no
            // message.
            boolean status = JSONUtil.getBoolean(response, "status", false);
            int errorCode = JSONUtil.getInt(response, "errorCode", 0);

            if(status && errorCode == 0) {

                JSONObject data = JSONUtil.getJSONObject(response, "data");
                // The defaults of "" and 0 mean that a reply without count stops any further
                // paging in onLoadMore.
                cursor = JSONUtil.getString(data, "cursor", "");
                count = JSONUtil.getInt(data, "count", 0);

                JSONArray photos = JSONUtil.getJSONArray(data, "photos");
                // Photos are appended after those already loaded, so each page extends the grid
                // rather than replacing it.
                for(int i=0, len=photos.length(); i<len; i++) {
                    JSONObject photo = JSONUtil.getJSONObject(photos, i);

                    Media media = new Media();
                    media.setId(JSONUtil.getString(photo, "photoId", ""));
                    media.setType(JSONUtil.getString(photo, "type", ""));
                    media.setThumb(JSONUtil.getString(photo, "thumb", ""));
                    media.setUrl(JSONUtil.getString(photo, "url", ""));
                    arrMedia.add(media);
                }

                // Only a list still empty after this page shows the no-photo message. Otherwise
                // the adapter is told to redraw with the added items.
                if(arrMedia.isEmpty()) setEmptyList( DaoManager.getInstance(context).getStringByKey("no_photo_found", pref.getCurrentLanguage()) );
                else adapter.notifyDataSetChanged();
            }
        }
    };

    private Response.ErrorListener photoErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            TordeRioLog.i(context, "get photo request error");
            error.printStackTrace();

            loading.setVisibility(View.GONE);
            gv.setVisibility(View.VISIBLE);

            // The grid shows its empty view only while the adapter is empty. After a failed later
            // page, the loaded photos stay on screen and this message stays hidden.
            setEmptyList( DaoManager.getInstance(context).getStringByKey("request_error", pref.getCurrentLanguage()) );
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply after the screen has gone would build its views with no activity.
        TordeRioVolley.getRequestQueue().cancelAll(TAG);
    }

    @Override
    public void onLoadMore() {
        // Only a full page means more photos may follow.
        if( count != PAGE_SIZE ) return;

        // With PAGE_SIZE 20, a last reply with count 20 fetches the page after cursor. A count of
        // 7, or the default 0, stops loading above.
        ws.getPhoto(TAG, PAGE_SIZE, cursor, photoListener, photoErrorListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any viewer already shown under PHOTO_VIEWER is removed in the same transaction before
        // the new one is shown. The back stack entry lets Back undo the change.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("PHOTO_VIEWER");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Passing false marks the url as remote, so the viewer loads it as a URL rather than as a
        // file.
        PhotoViewerFragment.newInstance(arrMedia.get(position).getUrl(), false).show(ft, "PHOTO_VIEWER");
    }

    /**
     * Builds a centred message view and makes it the grid's empty view. It is added to the grid's
     * parent because an empty view has to be in the layout to be shown.
     */
    private void setEmptyList(String msg) {
        TextView txtEmpty = new TextView(getActivity());
        txtEmpty.setText(msg);
        txtEmpty.setTextColor(Color.parseColor("#8e8e93"));
        txtEmpty.setGravity(Gravity.CENTER);

        // A message from an earlier call is removed first, so repeated calls leave only one
        // message in the layout.
        if(gv.getEmptyView() != null ) ((ViewGroup) gv.getParent()).removeView(gv.getEmptyView());
        ((ViewGroup) gv.getParent()).addView(txtEmpty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setEmptyView(txtEmpty);
    }
}
