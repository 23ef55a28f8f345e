/*
 * Runs the login as a chain of asynchronous steps. onCreate shows the progress dialog and starts
 * the external login with request code 1. onActivityResult passes the returned token to
 * loginTordeRio. On success the raw response is written to a file and then parsed into preferences
 * by parserResponse, which also starts the user-info request, posts the welcome and closing
 * events, and finishes. pref, ws and loading are set in onCreate and used by every listener
 * afterwards.
 */
package com.torderio.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioWS;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.Util;
import com.torderio.android.view.TordeRioProgress;
import com.torderio.android.view.TordeRioToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a progress dialog, asks the TordeRio app to log in through an intent, then exchanges the
 * returned token with the server. It saves the session to preferences and files, then finishes.
 */
public class LoginActivity extends FragmentActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private TordeRioPreferences pref;
	private TordeRioWS ws;
	private Context mContext;
	private TordeRioProgress loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		pref = TordeRioPreferences.getInstance().init(this);
		ws = TordeRioWS.getInstance().initialize(this);
		loading = new TordeRioProgress(mContext);
		loading.show();
		try {
			String apiKey = Util.getApiKey(this);
			Intent login = new Intent("com.appota.torderio.app.login");
			login.setData(Uri.parse("torderio://app?apiKey=" + apiKey));
			// Request code 1 is the value that onActivityResult checks for.
			startActivityForResult(login, 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 whose action is com.torderio.android.sdk.login is handled.
		// Its data URI carries the accessToken query parameter.
		if (requestCode == 1 && resultCode == RESULT_OK && data.getAction().equalsIgnoreCase("com.torderio.android.sdk.login")) {
			// get TordeRio access token
			String tordeRioAccessToken = data.getData().getQueryParameter("accessToken");
			try {
				ws.loginTordeRio(TAG, tordeRioAccessToken, loginListener, loginErrorListener);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listener for login action
	 */
	private Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(getApplicationContext(), "Login listener success");
			TordeRioLog.d("Login response received");
			// The raw response is saved before it is parsed, whatever its status or errorCode.
			Util.writeToFile(getPackageName(), response.toString(), "session.tordeRio");
			parserResponse(response);
		}
	};

	/**
	 * Listener for error when login action
	 */
	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(getApplicationContext(), "Login listener success");
			TordeRioLog.d("Request error: " + error.toString());
			// A network failure dismisses the progress dialog, shows a toast and ends the activity
			// without saving anything to preferences.
			loading.dismiss();
			TordeRioToast toast = new TordeRioToast(LoginActivity.this, "Server error");
			toast.show();
			finish();
		}
	};

	/**
	 * Reads the status, errorCode and message with defaults of false, 0 and an empty string, so a
	 * response missing these keys takes the failure branch and toasts an empty message.
	 */
	private void parserResponse(JSONObject response) {
		boolean status = JSONUtil.getBoolean(response, "status", false);
		int errorCode = JSONUtil.getInt(response, "errorCode", 0);
		String message = JSONUtil.getString(response, "message", "");
		if (status && errorCode == 0) {
			// parser data
			JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
			// This nested object is optional and is copied to the old session file only when the
			// response contains it.
			if (jsoData.has("appota")) {
				JSONObject jsoAppota = JSONUtil.getJSONObject(jsoData, "appota");
				Util.writeToOldFile(jsoAppota.toString(), StorageUtil.OLD_SDK_SESSION_FILE);
			}
			JSONObject jsoTorderio = JSONUtil.getJSONObject(jsoData, "torderio");
			pref.saveAccessToken(JSONUtil.getString(jsoTorderio, "access_token", ""));
			pref.saveUserId(JSONUtil.getString(jsoTorderio, "userId", ""));
			pref.saveDisplayName(JSONUtil.getString(jsoTorderio, "fullname", ""));
			pref.saveAvatar(JSONUtil.getString(jsoTorderio, "avatar", ""));
			// The expiry is stored as the string from the response and is not converted.
			pref.saveExpireDate(JSONUtil.getString(jsoTorderio, "expires_in", ""));
			pref.setLogin(true);
			pref.setQuick(false);

			JSONObject jsoSubscription = JSONUtil.getJSONObject(jsoTorderio, "subscription");
			JSONUtil.getString(jsoSubscription, "host", "");
			JSONUtil.getInt(jsoSubscription, "port", 0);
			JSONUtil.getString(jsoSubscription, "encrypt", "");
			JSONUtil.getString(jsoSubscription, "clientId", "");
			JSONUtil.getString(jsoSubscription, "publicKey", "");

			// get user's info and save to session
			ws.getUserInfo(TAG, userInfoListener, userInfoErrorListener);
			// The welcome event reads back the display name and avatar that were just saved to
			// preferences.
			EventBus.getDefault().post(new TordeRioEvent.Welcome(pref.getDisplayName(), pref.getAvatar()));
		} else {
			TordeRioToast toast = new TordeRioToast(mContext, message);
			toast.show();
		}

		// These events and finish() run whether login succeeded or failed; the progress dialog goes
		// with the activity.
		loading.dismiss();
		EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
		EventBus.getDefault().post(new TordeRioEvent.DismissLogin());
		finish();
	}

	private Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.d(response.toString());
			loading.dismiss();
			try {
				boolean status = response.getBoolean("status");
				int errorCode = response.getInt("errorCode");
				if (status && errorCode == 0) {
					// user.tordeRio is written only for status true with errorCode 0. A missing key
					// throws JSONException, which skips the write, but finish() still runs.
					Util.writeToFile(mContext.getPackageName(), response.toString(), "user.tordeRio");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	};
	
	private Response.ErrorListener userInfoErrorListener = new Response.ErrorListener() {
		// A user-info failure prints the error, toasts and finishes; the session saved earlier
		// stays in place.
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			loading.dismiss();
			TordeRioToast toast = new TordeRioToast(mContext, "Server error");
			toast.show();
			finish();
		}
	};
}
