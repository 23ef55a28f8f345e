/*
 * Builds the login form in code and sends the typed name and password through ws.login. A tap on
 * Login shows a progress spinner and starts the request; both listeners dismiss that spinner. On
 * success, the raw reply is written to the session file, the nested account values go to pref, and
 * two bus events follow: a welcome carrying the saved name and avatar, then the request to finish
 * the host activity. Register shows RegisterStep1Fragment as another dialog through a new
 * transaction.
 */
package com.torderio.home;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.support.v4.app.FragmentTransaction;
import com.torderio.android.TordeRioEvent;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.Util;
import com.torderio.android.view.TordeRioProgress;
import com.torderio.android.view.TordeRioToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Login with a TordeRio account: username and password, Register opens RegisterStep1Fragment. A
 * successful login stores the session and closes the TordeRio activity; a refused one toasts the
 * server's error and the dialog stays. Also the page of UserLoginPagerAdapter, where it is no
 * dialog.
 */
public class LoginWithTordeRioFragment extends BaseLoginDialogFragment implements View.OnClickListener {
	/**
	 * Passed to ws.login as the request tag.
	 */
	private static final String TAG = LoginWithTordeRioFragment.class.getSimpleName();

	private Button btnRegister;
	private Button btnLogin;
	private EditText edtName;
	private EditText edtPassword;

	private TordeRioProgress progress;

	private static final int TEXTSIZE = 14;

	public static LoginWithTordeRioFragment newInstance() {
		return new LoginWithTordeRioFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null on the pager page.
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// One 48dp height serves the two input rows, the square icon and the action row.
		int height = DeviceUtil.convertDpToPixel(context, 48f);
		int padding = DeviceUtil.convertDpToPixel(context, 8f);
		// The same gray draws the dividers and the input hints.
		String COLOR_TEXT = "#8e8e93";
		String COLOR_BUTTON = "#1D67F1";

		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Input wrapper: two 48dp rows split by a centered line, the TordeRio icon at the right
		RelativeLayout layoutWrapperInput = new RelativeLayout(context);
		ResourceUtil.setViewId(layoutWrapperInput);
		RelativeLayout.LayoutParams lpWrapperInput = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 16dp on each side and 8dp above the input block.
		lpWrapperInput.setMargins(padding * 2, padding, padding * 2, 0);
		layoutWrapperInput.setLayoutParams(lpWrapperInput);

		View line1 = new View(context);
		line1.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// The wrapper is two 48dp inputs high, so a 1dp line centered vertically falls at 48dp,
		// between the name and password rows.
		lpLine1.addRule(RelativeLayout.CENTER_VERTICAL);
		line1.setLayoutParams(lpLine1);

		ImageView imgTordeRio = new ImageView(context);
		ResourceUtil.setViewId(imgTordeRio);
		ResourceUtil.setImageBitmap(imgTordeRio, daoManager, "circle_appota.png");
		// The icon is a height-by-height square at the right; both inputs are LEFT_OF it so their
		// text stops before it.
		RelativeLayout.LayoutParams lpTordeRio = new RelativeLayout.LayoutParams(height, height);
		lpTordeRio.setMargins(padding / 2, 0, padding, 0);
		lpTordeRio.addRule(RelativeLayout.CENTER_VERTICAL);
		lpTordeRio.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgTordeRio.setLayoutParams(lpTordeRio);

		edtName = createInput("ic_sdk_username.png", "username", COLOR_TEXT, padding);
		RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpName.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		edtName.setLayoutParams(lpName);

		edtPassword = createInput("ic_sdk_password.png", "password", COLOR_TEXT, padding);
		// The password variation only masks when combined with TYPE_CLASS_TEXT.
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		RelativeLayout.LayoutParams lpPw = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpPw.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		// Relies on the id that createInput gave edtName; without it, the password row would
		// overlap the name row.
		lpPw.addRule(RelativeLayout.BELOW, edtName.getId());
		edtPassword.setLayoutParams(lpPw);

		layoutWrapperInput.addView(line1);
		layoutWrapperInput.addView(imgTordeRio);
		layoutWrapperInput.addView(edtName);
		layoutWrapperInput.addView(edtPassword);

		View line2 = new View(context);
		ResourceUtil.setViewId(line2);
		line2.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// line2 sits under the inputs, and the action row is placed BELOW line2, so both need the
		// ids set through ResourceUtil.setViewId.
		lpLine2.addRule(RelativeLayout.BELOW, layoutWrapperInput.getId());
		line2.setLayoutParams(lpLine2);

		// Action row: Register | Login
		LinearLayout layoutWrapperAction = new LinearLayout(context);
		layoutWrapperAction.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lpWrapper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpWrapper.addRule(RelativeLayout.BELOW, line2.getId());
		layoutWrapperAction.setLayoutParams(lpWrapper);

		// Both buttons have width 0 and weight 1, so they split the row equally on either side of
		// the 1dp line3.
		btnRegister = createButton("register", COLOR_BUTTON);

		View line3 = new View(context);
		line3.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.convertDpToPixel(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT));
		line3.setBackgroundColor(Color.parseColor(COLOR_TEXT));

		btnLogin = createButton("login", COLOR_BUTTON);

		layoutWrapperAction.addView(btnRegister);
		layoutWrapperAction.addView(line3);
		layoutWrapperAction.addView(btnLogin);

		root.addView(layoutWrapperInput);
		root.addView(line2);
		root.addView(layoutWrapperAction);

		return root;
	}

	/**
	 * The id lets siblings refer to the input. The background is removed so only the dividers
	 * frame it. The hint text comes from the string store by key in the current language.
	 */
	private EditText createInput(String icon, String hintKey, String colorText, int padding) {
		EditText edt = new EditText(context);
		ResourceUtil.setViewId(edt);
		ResourceUtil.setViewBackground(edt, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edt, daoManager, icon);
		edt.setCompoundDrawablePadding(padding);
		edt.setHint(daoManager.getStringByKey(hintKey, language));
		edt.setTextColor(Color.BLACK);
		edt.setHintTextColor(Color.parseColor(colorText));
		edt.setTextSize(TEXTSIZE);
		return edt;
	}

	/**
	 * Each button registers this fragment as its listener, and onClick tells them apart by
	 * reference.
	 */
	private Button createButton(String textKey, String colorButton) {
		Button btn = new Button(context);
		ResourceUtil.setViewBackground(btn, null);
		btn.setText(daoManager.getStringByKey(textKey, language));
		btn.setTextColor(Color.parseColor(colorButton));
		btn.setTextSize(TEXTSIZE);
		btn.setGravity(Gravity.CENTER);
		btn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		btn.setOnClickListener(this);
		return btn;
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegister) {
			// Step 1 opens over this dialog, off the back stack: RegisterStep2Fragment removes it by
			// its tag, and its Cancel and a failed registration show a new login dialog.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// The tag "REGISTER_1" is what later steps use to find this dialog.
			RegisterStep1Fragment.newInstance().show(ft, "REGISTER_1");
		} else if (v == btnLogin) {
			try {
				// Each tap creates a new spinner, and the listeners dismiss whichever one was
				// assigned last.
				progress = new TordeRioProgress(context);
				progress.show();
				// The fields are read at tap time, with no local check, so empty text is sent as
				// empty strings.
				ws.login(TAG, edtName.getText().toString(), edtPassword.getText().toString(), loginListener, loginErrorListener);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.d(response.toString());
			// Dismissed before the status check, so both outcomes remove the spinner.
			progress.dismiss();
			// Success needs status true and errorCode 0; a missing status counts as false and a
			// missing errorCode as 0.
			if (JSONUtil.getBoolean(response, "status", false) && JSONUtil.getInt(response, "errorCode", 0) == 0) {
				// The whole reply is stored, not only its data object.
				Util.writeToFile(context.getPackageName(), response.toString(), "session.tordeRio");
				JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
				// The nested object is copied to StorageUtil.OLD_SDK_SESSION_FILE only when the
				// reply carries it.
				if (jsoData.has("appota"))
					Util.writeToOldFile(JSONUtil.getJSONObject(jsoData, "appota").toString(), StorageUtil.OLD_SDK_SESSION_FILE);

				JSONObject jsoTorderio = JSONUtil.getJSONObject(jsoData, "torderio");
				// Any missing key is saved as an empty string; expires_in is kept as the string
				// the reply gives.
				pref.saveAccessToken(JSONUtil.getString(jsoTorderio, "access_token", ""));
				pref.saveUserId(JSONUtil.getString(jsoTorderio, "userId", ""));
				pref.saveExpireDate(JSONUtil.getString(jsoTorderio, "expires_in", ""));
				pref.saveDisplayName(JSONUtil.getString(jsoTorderio, "fullname", ""));
				pref.saveAvatar(JSONUtil.getString(jsoTorderio, "avatar", ""));
				// The login flag is set and the quick flag cleared after the values are saved.
				pref.setLogin(true);
				pref.setQuick(false);

				// Welcome reads the name and avatar back from pref, so it must come after the
				// saves; the finish event is posted last.
				EventBus.getDefault().post(new TordeRioEvent.Welcome(pref.getDisplayName(), pref.getAvatar()));
				EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
			} else {
				// A refusal toasts the reply's error text, or "Error" when there is none, and
				// leaves the form as typed.
				new TordeRioToast(context, JSONUtil.getString(response, "error", "Error")).show();
			}
		}
	};

	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.d("Request error: " + error.getMessage());
			progress.dismiss();
			// A failed request has no reply body, so a fixed text is shown instead.
			new TordeRioToast(context, "Server error").show();
		}
	};
}
