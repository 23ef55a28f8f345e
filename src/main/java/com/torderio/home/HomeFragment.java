package com.torderio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.appota.facebook.FacebookException;
import com.appota.facebook.FacebookOperationCanceledException;
import com.appota.facebook.LoggingBehavior;
import com.appota.facebook.Session;
import com.appota.facebook.SessionState;
import com.appota.facebook.Settings;
import com.appota.facebook.widget.WebDialog;
import com.appota.facebook.widget.WebDialog.OnCompleteListener;
import com.appota.facebook.widget.WebDialog.RequestsDialogBuilder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import com.torderio.android.TordeRioBaseDialog;
import com.torderio.android.TordeRioEvent.FinishTordeRioActivity;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.entity.Game;
import com.torderio.android.entity.Player;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.Util;
import com.torderio.android.view.TordeRioProgress;
import com.torderio.android.view.TordeRioToast;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.torderio.chat.ConversationFragment;
import com.torderio.home.adapter.HomeListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a dialog through TordeRioBaseDialog; context, imgHeader, ws, pref, daoManager and
 * language are not declared here and come from that base class.
 */
public class HomeFragment extends TordeRioBaseDialog implements OnClickListener, OnItemClickListener {
    private static final String COLOR_BACKGROUND = "#f4f4f6";
    private static final String COLOR_NAME = "#292f33";
    private static final String COLOR_LEVEL = "#8e8e93";
    private static final String COLOR_LINE = "#e8eaf1";
    /**
     * The first argument is the level and the second the VIP level; level 12 and VIP 3 give
     * "Level: 12 - Vip: 3".
     */
    private static final String LEVEL_FORMAT = "Level: %1$d - Vip: %2$d";

    private ImageView imgClose;
    private TextView txtName;
    private TextView txtLevel;
    private GridView gv;

    /**
     * Stays null until parserUserInfo accepts a successful response; the header click and grid
     * items 3 and 4 check for null before use.
     */
    private Player user;

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Created only when logout is confirmed, just before the request is sent, so the logout
     * listeners always have a dialog to dismiss.
     */
    private TordeRioProgress progress;

    /**
     * Set only by gameInfoListener on a successful response; until then the game-related actions
     * show a retry toast or, for the Facebook invite, do nothing.
     */
    private Game game;

    /**
     * Sets no arguments; all data is loaded later in onActivityCreated.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    protected View setContentView() {
        // Sizes are given in dp and turned into pixels through DeviceUtil, so the layout scales
        // with screen density.
        int sz48 = DeviceUtil.convertDpToPixel(context, 48);
        int sz36 = DeviceUtil.convertDpToPixel(context, 36);
        int sz8 = DeviceUtil.convertDpToPixel(context, 8);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imgClose = new ImageView(context);
        // Each child gets an id before the next one is laid out, because the RelativeLayout BELOW
        // rules that follow refer to these ids to stack the views top to bottom.
        ResourceUtil.setViewId(imgClose);
        ResourceUtil.setImageBitmap(imgClose, daoManager, "btn_menu_close.png");
        LayoutParams lpClose = new LayoutParams(sz48, sz36);
        lpClose.setMargins(sz8, sz8, 0, 0);
        imgClose.setLayoutParams(lpClose);
        imgClose.setClickable(true);
        imgClose.setOnClickListener(this);
        txtName = new TextView(context);
        ResourceUtil.setViewId(txtName);
        txtName.setGravity(Gravity.CENTER);
        txtName.setTextColor(Color.parseColor(COLOR_NAME));
        txtName.setTextSize(16);
        txtName.setTypeface(txtName.getTypeface(), Typeface.BOLD);
        LayoutParams lpName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpName.addRule(RelativeLayout.BELOW, imgClose.getId());
        txtName.setLayoutParams(lpName);
        txtLevel = new TextView(context);
        ResourceUtil.setViewId(txtLevel);
        txtLevel.setGravity(Gravity.CENTER);
        txtLevel.setTextColor(Color.parseColor(COLOR_LEVEL));
        txtLevel.setTextSize(14);
        txtLevel.setTypeface(txtLevel.getTypeface(), Typeface.NORMAL);
        LayoutParams lpLevel = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpLevel.addRule(RelativeLayout.BELOW, txtName.getId());
        txtLevel.setLayoutParams(lpLevel);
        View line = new View(context);
        ResourceUtil.setViewId(line);
        line.setBackgroundColor(Color.parseColor(COLOR_LINE));
        LayoutParams lpLine = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1));
        lpLine.setMargins(0, sz8, 0, 0);
        lpLine.addRule(RelativeLayout.BELOW, txtLevel.getId());
        line.setLayoutParams(lpLine);
        gv = new GridView(context);
        ResourceUtil.setViewId(gv);
        gv.setVerticalScrollBarEnabled(false);
        // Three stretched columns with 1dp gaps let the background show through between cells as
        // thin dividers; the transparent selector removes the default highlight on touch.
        gv.setNumColumns(3);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setHorizontalSpacing(DeviceUtil.convertDpToPixel(context, 1));
        gv.setVerticalSpacing(DeviceUtil.convertDpToPixel(context, 1));
        LayoutParams lpLv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpLv.addRule(RelativeLayout.BELOW, line.getId());
        gv.setLayoutParams(lpLv);
        // The adapter supplies the grid cells; their positions are the numbers that onItemClick
        // switches on.
        gv.setAdapter(new HomeListAdapter(context));
        gv.setOnItemClickListener(this);
        // Adding the views in the same order as their BELOW chain keeps the close button, name,
        // level, divider and grid stacked in that order.
        root.addView(imgClose);
        root.addView(txtName);
        root.addView(txtLevel);
        root.addView(line);
        root.addView(gv);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // imgHeader is inherited; making it clickable sends header taps to onClick, which opens
        // the player's profile.
        imgHeader.setClickable(true);
        imgHeader.setOnClickListener(this);
        // The two loads run on their own, and either response may come first; every handler that
        // needs user or game checks for null.
        getUserInfo();
        ws.getGameInfo(TAG, gameInfoListener, gameInfoErrorListener);
    }

    /**
     * Handles a network profile response; the cached-file path in getUserInfo uses the same
     * parser.
     */
    private Listener<JSONObject> userInfoListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            TordeRioLog.i(context, "User info request success");
            TordeRioLog.d(response.toString());
            parserUserInfo(response);
        }
    };

    /**
     * Failures are only logged, so user stays null and profile actions keep showing the retry
     * toast.
     */
    private ErrorListener userInfoErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            TordeRioLog.i(context, "User info request error");
            TordeRioLog.d("Request error: " + error.getMessage());
        }
    };

    private Listener<JSONObject> gameInfoListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            TordeRioLog.i(context, "Game info request success");
            TordeRioLog.d(response.toString());
            // A missing errorCode defaults to 0, so a response with status true and no errorCode
            // counts as success.
            boolean status = JSONUtil.getBoolean(response, "status", false);
            int errorCode = JSONUtil.getInt(response, "errorCode", 0);
            if (status && errorCode == 0) {
                game = JSONUtil.parseGameInfo(response);

                // Parsing developer id
                JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
                // The developer id is stored in preferences rather than a field; grid item 2 reads
                // it back through pref.getDevId before opening a chat.
                JSONObject jsoDev = JSONUtil.getJSONObject(jsoData, "dev");
                if (jsoDev.has("userId")) {
                    pref.saveDevId(JSONUtil.getString(jsoDev, "userId", ""));
                }
            }
        }
    };

    private ErrorListener gameInfoErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            TordeRioLog.i(context, "Game info request error");
            TordeRioLog.d("Request error: " + error.getMessage());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results back to the active Facebook session, which opened its login with
        // this fragment in onItemClick case 0; without this the session callback would not see the
        // finished login.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posts a FinishTordeRioActivity event on the default EventBus each time the dialog is
        // dismissed, whether by the close button or any other way.
        EventBus.getDefault().post(new FinishTordeRioActivity());
    }

    @Override
    public void onClick(View v) {
        // The header tap builds the same URI as grid item 3: the alias form when the player has an
        // alias id, otherwise the user form.
        if (v == imgHeader) {
            if (Util.checkAppInstalled(context, "com.appota.torderio")) {
                if (user == null) {
                    TordeRioToast toast = new TordeRioToast(context, "Can't get data, please try again");
                    toast.show();
                } else {
                    // The NameNotFoundException is caught because Util.getApiKey declares it; if
                    // it is thrown, the profile is not opened and only a stack trace is printed.
                    try {
                        String userUri = null;

                        // if user not set alias yet
                        if (TextUtils.isEmpty(user.getAliasId())) {
                            // The display name is URI-encoded so spaces or ampersands in it cannot
                            // break the query string; the user id fills both userId and meId.
                            userUri = String.format("torderio://user?userId=%1$s&displayName=%2$s&accessToken=%3$s&meId=%4$s", user.getUserId(),
                                    Uri.encode(user.getName()), Util.getApiKey(context), user.getUserId());
                        }
                        // otherwise use alias
                        else {
                            userUri = String.format("torderio://alias?aliasId=%1$s&displayName=%2$s&accessToken=%3$s&userId=%4$s", user.getAliasId(),
                                    Uri.encode(user.getName()), Util.getApiKey(context), user.getUserId());
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(userUri));
                        // Limiting the intent to the TordeRio app means it launches only when that
                        // app is installed, which the check above ensures.
                        intent.setPackage("com.appota.torderio");
                        startActivity(intent);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without the TordeRio app installed, the user is sent to the TordeRio website
                // instead, whether or not the profile has loaded.
                Util.goToTordeRioWeb(context);
            }
        } else if (v == imgClose) {
            dismiss();
        }
    }

    /**
     * Shared by every session-open path in onItemClick case 0, so any successful login goes on to
     * the invite dialog.
     */
    private Session.StatusCallback callback = new FacebookSessionStatusCallback();

    private class FacebookSessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // The callback runs on every session state change; only an opened session leads to the
            // invite dialog, and closed or failed states are ignored without notice.
            if (session.isOpened()) {
                sendRequestDialog(session);
            }
        }
    }

    private ErrorListener logoutErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            TordeRioLog.i(context, "Logout request error");
            TordeRioLog.d("Request error: " + error.getMessage());
            // Dismisses the progress dialog first on both failure and success, so the user is
            // never left behind a spinner.
            progress.dismiss();
            TordeRioToast toast = new TordeRioToast(context, "Logout error!");
            toast.show();
        }
    };

    private Listener<JSONObject> logoutListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            TordeRioLog.i(context, "Logout request success");
            TordeRioLog.d(response.toString());
            progress.dismiss();
            boolean status = JSONUtil.getBoolean(response, "status", false);
            int errorCode = JSONUtil.getInt(response, "errorCode", 0);
            // The default "Logout error" is shown only when the server reports failure and sends
            // no message.
            String message = JSONUtil.getString(response, "message", "Logout error");
            if (status && errorCode == 0) {
                TordeRioToast toast = new TordeRioToast(context, daoManager.getStringByKey("logout_success", language));
                toast.show();

                // Clearing the login and deleting the stored files come before finishing the
                // activity, so the next open starts from a clean state; deleting user.tordeRio makes
                // getUserInfo go to the network next time.
                pref.clearLogin();

                String packageName = context.getPackageName();
                Util.deleteStoreFile(packageName, "track.tordeRio");
                Util.deleteStoreFile(packageName, "session.tordeRio");
                Util.deleteStoreFile(packageName, "user.tordeRio");
                Util.deleteStoreFile(packageName, "subs.torderio");
                Util.deleteStoreFile(packageName, "game.tordeRio");

                EventBus.getDefault().post(new FinishTordeRioActivity());

                // After the local cleanup, a broadcast with this action lets other components that
                // listen for it react to the logout.
                Intent intent = new Intent("com.torderio.android.logout");
                context.sendBroadcast(intent);
            } else {
                TordeRioToast toast = new TordeRioToast(context, "Error: " + message);
                toast.show();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The position is the cell index in the grid's adapter; positions 0 to 5 map to the
        // actions named in the case comments, and any other position does nothing.
        switch (pos) {
        // invite facebook friends
        case 0:
            Log.d(TAG, "11111111");
            // Asks the Facebook SDK to include access tokens in its logging output.
            Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
            Session session = Session.getActiveSession();
            // With no active session, a new one is created and made active before opening, so that
            // onActivityResult can find it through Session.getActiveSession.
            if (session == null) {
                Log.d(TAG, "222222");
                session = new Session(context);
                Session.setActiveSession(session);
                session.openForRead(new Session.OpenRequest(this).setCallback(callback));
            } else {
                Log.d(TAG, "333333333");
                // A session that exists but is neither opened nor closed can still be opened in
                // place; an opened or closed one goes through openActiveSession, which may show
                // the login screen.
                if (!session.isOpened() && !session.isClosed()) {
                    Log.d(TAG, "4444444");
                    session.openForRead(new Session.OpenRequest(this).setCallback(callback));
                } else {
                    Log.d(TAG, "55555555");
                    Session.openActiveSession(getActivity(), true, callback);
                }
            }
            break;
        // create clan
        case 1:
            if (Util.checkAppInstalled(context, "com.appota.torderio")) {
                if (game == null) {
                    TordeRioToast toast = new TordeRioToast(context, "Can't get data, please try again");
                    toast.show();
                } else {
                    try {
                        // Uses the player id from preferences rather than the user field, so only
                        // game info has to be loaded for this action.
                        String createClanUri = String.format("torderio://createclan?gameId=%1$s&accessToken=%2$s&userId=%3$s", game.getGameId(),
                                Util.getApiKey(context), pref.getUserId());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(createClanUri));
                        intent.setPackage("com.appota.torderio");
                        startActivity(intent);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Util.goToTordeRioWeb(context);
            }
            break;
        // chat to developer
        case 2:
            // The developer id is present only if a game info response carried data.dev.userId;
            // otherwise a toast asks the user to try again.
            if (!TextUtils.isEmpty(pref.getDevId())) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", pref.getDevId());

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Any earlier conversation dialog is removed in the same transaction, so only one
                // with the CONVERSATION tag exists at a time.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("CONVERSATION");
                if (prev != null) {
                    ft.remove(prev);
                }
                // The transaction goes on the back stack and this dialog is hidden rather than
                // dismissed, so onDismiss and its finish event do not fire, and going back shows
                // the menu again.
                ft.addToBackStack("CONVERSATION");
                ft.hide(HomeFragment.this);
                // show(ft, tag) adds the conversation to the prepared transaction and commits it
                // together with the removal and the hide.
                ConversationFragment.newInstance(bundle).show(ft, "CONVERSATION");
            } else {
                TordeRioToast toast = new TordeRioToast(context, "Developer not available, try again late");
                toast.show();
            }
            break;
        // go to my profile
        case 3:
            if (Util.checkAppInstalled(context, "com.appota.torderio")) {
                if (user == null) {
                    TordeRioToast toast = new TordeRioToast(context, "Can't get data, please try again");
                    toast.show();
                } else {
                    try {
                        String userUri = null;

                        // if user used alias
                        if (!TextUtils.isEmpty(user.getAliasId())) {
                            userUri = String.format("torderio://alias?aliasId=%1$s&displayName=%2$s&accessToken=%3$s&userId=%4$s", user.getAliasId(),
                                    Uri.encode(user.getName()), Util.getApiKey(context), user.getUserId());
                        }
                        // otherwise
                        else {
                            userUri = String.format("torderio://user?userId=%1$s&displayName=%2$s&accessToken=%3$s&meId=%4$s", user.getUserId(),
                                    Uri.encode(user.getName()), Util.getApiKey(context), user.getUserId());
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(userUri));
                        intent.setPackage("com.appota.torderio");
                        startActivity(intent);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Util.goToTordeRioWeb(context);
            }
            break;
        // go to game info
        case 4:
            if (Util.checkAppInstalled(context, "com.appota.torderio")) {
                // Both objects are needed here: the game supplies the id and name, and the user
                // supplies the player id.
                if (game == null || user == null) {
                    TordeRioToast toast = new TordeRioToast(context, "Can't get data, please try again");
                    toast.show();
                } else {
                    try {
                        String gameInfoUri = String.format("torderio://game?gameId=%1$s&gameName=%2$s&accessToken=%3$s&userId=%4$s", game.getGameId(),
                                game.getName(), Util.getApiKey(context), user.getUserId());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(gameInfoUri));
                        intent.setPackage("com.appota.torderio");
                        startActivity(intent);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Util.goToTordeRioWeb(context);
            }
            break;
        // logout
        case 5:
            // Logging out clears stored data, so the request is sent only after the user confirms;
            // all dialog texts come from daoManager in the current language.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(daoManager.getStringByKey("confirm_logout", language));
            builder.setPositiveButton(daoManager.getStringByKey("ok", language), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress = new TordeRioProgress(context, daoManager.getStringByKey("logout", language));
                    progress.show();
                    // The result goes to logoutListener or logoutErrorListener, which both dismiss
                    // the progress dialog created just above.
                    ws.logout(TAG, 0, logoutListener, logoutErrorListener);
                }
            });
            builder.setNegativeButton(daoManager.getStringByKey("cancel", language), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            break;
        default:
            break;
        }
    }

    /**
     * Prefers the cached profile in user.tordeRio and calls the network only when that file is
     * empty or unreadable.
     */
    private void getUserInfo() {
        String savedUserInfo = "";
        try {
            savedUserInfo = Util.getStringFromFile(context.getPackageName(), "user.tordeRio");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(savedUserInfo)) {
            ws.getUserInfo(TAG, userInfoListener, userInfoErrorListener);
        } else {
            // The cached text goes through the same parser as a live response, so it must have the
            // same status, errorCode and data layout.
            parserUserInfo(JSONUtil.createJSONObject(savedUserInfo));
        }
    }

    /**
     * Fills user and the header views only when status is true and errorCode is 0; otherwise user
     * keeps its earlier value, which is null on first load.
     */
    private void parserUserInfo(JSONObject response) {
        boolean status = JSONUtil.getBoolean(response, "status", false);
        int errorCode = JSONUtil.getInt(response, "errorCode", 0);
        if (status && errorCode == 0) {
            JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
            user = new Player();
            // Missing fields default to an empty string or 0, so a partial payload still gives a
            // Player and no fields are null.
            user.setUserId(JSONUtil.getString(jsoData, "userId", ""));
            user.setAliasId(JSONUtil.getString(jsoData, "aliasId", ""));
            user.setLevel(JSONUtil.getInt(jsoData, "level", 0));
            user.setUseAlias(JSONUtil.getString(jsoData, "useAlias", ""));
            user.setDefaultAlias(JSONUtil.getString(jsoData, "defaultAlias", ""));
            user.setName(JSONUtil.getString(jsoData, "fullname", ""));
            user.setAvatar(JSONUtil.getString(jsoData, "avatar", ""));
            user.setVip(JSONUtil.getInt(jsoData, "vipLevel", 0));
            user.setTotalFollowers(JSONUtil.getInt(jsoData, "totalFollower", 0));
            // The avatar is loaded through Volley's shared image loader into the inherited header
            // view.
            imgHeader.setImageUrl(user.getAvatar(), TordeRioVolley.getImageLoader());
            txtName.setText(user.getName());
            txtLevel.setText(String.format(LEVEL_FORMAT, user.getLevel(), user.getVip()));
        }
    }

    /**
     * Called from the session callback once the session opens; if game info has not loaded, it
     * returns without showing anything.
     */
    private void sendRequestDialog(Session session) {
        if (game == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("message", "Invited you to play " + game.getName());

        // add extra data to the request
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("gameId", game.getGameId());
            dataObj.put("gameName", game.getName());
            params.putString("data", dataObj.toString());

            RequestsDialogBuilder requestsBuilder = new RequestsDialogBuilder(context, session, params)
                    .setOnCompleteListener(new OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // A cancellation error and any other error get different toasts; no
                            // request is sent in either case.
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A completion without an error but with no request id means the
                                // dialog closed without sending, so it is reported as cancelled.
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    Toast.makeText(context.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
            WebDialog requestsDialog = requestsBuilder.build();
            requestsDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
