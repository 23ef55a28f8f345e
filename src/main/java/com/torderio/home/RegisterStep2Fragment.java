/*
 * Builds the second registration dialog, which collects an email and a full name and sends them to
 * ws.register together with the username and password stored in its arguments. onClick validates
 * the two fields, shows a progress dialog kept in the progress field, and starts the request with
 * registerListener and registerErrorListener. On a reply, the listener closes the progress dialog,
 * this dialog and the "REGISTER_1" fragment. parserResponse then either stores the session and
 * posts welcome and finish events, or reopens the login dialog with the server's error text. A
 * request error instead reopens the login dialog with a "Server error" toast.
 */
package com.torderio.home;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import android.support.v4.app.Fragment;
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

public class RegisterStep2Fragment extends BaseLoginDialogFragment implements
		View.OnClickListener {
	private static final String TAG = RegisterStep2Fragment.class.getSimpleName();

	private Button btnBack;
	private Button btnComplete;
	private EditText edtEmail;
	private EditText edtFullname;

	/**
	 * Created in onClick just before the request and dismissed by both listeners, so it must be
	 * set before either callback runs.
	 */
	private TordeRioProgress progress;
	
	private static final int TEXTSIZE = 14;

	/**
	 * The values travel in the arguments Bundle under "USERNAME" and "PASSWORD", which the
	 * framework keeps when it recreates the fragment; onClick reads them back under the same keys.
	 */
	public static RegisterStep2Fragment newInstance(String userName, String password) {
		RegisterStep2Fragment frag = new RegisterStep2Fragment();

		Bundle bdl = new Bundle();
		bdl.putString("USERNAME", userName);
		bdl.putString("PASSWORD", password);

		frag.setArguments(bdl);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before any view is built, because the no-title feature must be set before the
		// dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		int height = DeviceUtil.convertDpToPixel(context, 48f);
		int padding = DeviceUtil.convertDpToPixel(context, 8f);
		String COLOR_TEXT = "#8e8e93";
		String COLOR_BUTTON = "#1D67F1";

		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// -------------Input wrpapper
		RelativeLayout layoutWrapperInput = new RelativeLayout(context);
		ResourceUtil.setViewId(layoutWrapperInput);

		LinearLayout.LayoutParams lpWraperInput = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpWraperInput.setMargins(padding * 2, padding, padding * 2, 0);
		layoutWrapperInput.setLayoutParams(lpWraperInput);
		
		//LINE1
		View line1 = new View(context);
		ResourceUtil.setViewId(line1);
		line1.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		
		RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// Centred in a wrapper two 48dp rows tall, the 1dp line falls between the email and
		// full-name fields.
		lpLine1.addRule(RelativeLayout.CENTER_VERTICAL);
		line1.setLayoutParams(lpLine1);

		// ----------- Osc
		ImageView imgTordeRio = new ImageView(context);
		ResourceUtil.setViewId(imgTordeRio);
		ResourceUtil.setImageBitmap(imgTordeRio, daoManager, "circle_appota.png");
		RelativeLayout.LayoutParams lpTordeRio = new RelativeLayout.LayoutParams(height, height);
		lpTordeRio.setMargins(padding / 2, 0, padding, 0);
		lpTordeRio.addRule(RelativeLayout.CENTER_VERTICAL);
		lpTordeRio.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgTordeRio.setLayoutParams(lpTordeRio);

		// ----------------- Email
		edtEmail = new EditText(context);
		ResourceUtil.setViewId(edtEmail);
		ResourceUtil.setViewBackground(edtEmail, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtEmail, daoManager, "ic_sdk_email.png");
		edtEmail.setCompoundDrawablePadding(padding);
		edtEmail.setHint(daoManager.getStringByKey("email", language));
		edtEmail.setTextColor(Color.BLACK);
		edtEmail.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtEmail.setTextSize(TEXTSIZE);
		
		RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Both fields sit LEFT_OF the 48dp logo, which is why imgTordeRio gets its id before these
		// rules are built.
		lpName.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		edtEmail.setLayoutParams(lpName);

		// ----------- Fullname
		edtFullname = new EditText(context);
		ResourceUtil.setViewId(edtFullname);
		ResourceUtil.setViewBackground(edtFullname, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtFullname, daoManager, "ic_sdk_fullname.png");
		edtFullname.setCompoundDrawablePadding(padding);
		edtFullname.setHint(daoManager.getStringByKey("display_name", language));
		edtFullname.setTextColor(Color.BLACK);
		edtFullname.setHintTextColor(Color.parseColor(COLOR_TEXT));	
		edtFullname.setTextSize(TEXTSIZE);

		RelativeLayout.LayoutParams lpPw = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpPw.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		lpPw.addRule(RelativeLayout.BELOW, edtEmail.getId());
		edtFullname.setLayoutParams(lpPw);
		
		// Added first so the divider is drawn beneath the fields; the logo is in the same layout
		// so the LEFT_OF rules can resolve.
		layoutWrapperInput.addView(line1);
		layoutWrapperInput.addView(imgTordeRio);
		layoutWrapperInput.addView(edtEmail);
		layoutWrapperInput.addView(edtFullname);

		// ------ Line 2
		View line2 = new View(context);
		ResourceUtil.setViewId(line2);
		line2.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// Refers to the input wrapper by the id setViewId gave it, placing the divider under both
		// rows.
		lpLine2.addRule(RelativeLayout.BELOW, layoutWrapperInput.getId());
		line2.setLayoutParams(lpLine2);

		// ------- Action layout
		LinearLayout layoutWrapperAction = new LinearLayout(context);
		ResourceUtil.setViewId(layoutWrapperAction);
		layoutWrapperAction.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lpWrapper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpWrapper.addRule(RelativeLayout.BELOW, line2.getId());
		layoutWrapperAction.setLayoutParams(lpWrapper);

		// ----- Back
		btnBack = new Button(context);
		ResourceUtil.setViewBackground(btnBack, null);
		btnBack.setText(daoManager.getStringByKey("back", language));
		btnBack.setTextColor(Color.parseColor(COLOR_BUTTON));
		btnBack.setTextSize(TEXTSIZE);
		btnBack.setGravity(Gravity.CENTER);
		// Zero width with weight 1 on both buttons gives Back and Complete equal halves of the
		// width left after the 1dp divider.
		LinearLayout.LayoutParams lpBtnBack = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		btnBack.setLayoutParams(lpBtnBack);
		btnBack.setOnClickListener(this);
		
		//Line 3
		View line3 = new View(context);
		line3.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.convertDpToPixel(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT));
		line3.setBackgroundColor(Color.parseColor(COLOR_TEXT));

		// ------- Complete
		btnComplete = new Button(context);
		ResourceUtil.setViewBackground(btnComplete, null);
		btnComplete.setText(daoManager.getStringByKey("complete", language));
		btnComplete.setTextColor(Color.parseColor(COLOR_BUTTON));
		btnComplete.setTextSize(TEXTSIZE);
		btnComplete.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpBtnComplete = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		btnComplete.setLayoutParams(lpBtnComplete);
		btnComplete.setOnClickListener(this);

		// add
		layoutWrapperAction.addView(btnBack);
		layoutWrapperAction.addView(line3);
		layoutWrapperAction.addView(btnComplete);
		
		//add view
		root.addView(layoutWrapperInput);
		root.addView(line2);
		root.addView(layoutWrapperAction);

		return root;
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			// Back only dismisses this dialog; nothing else is removed or shown.
			dismiss();
		} else if (v == btnComplete) {
			// The credentials come from the arguments set in newInstance, not from step one's
			// views.
			String userName = getArguments().getString("USERNAME");
			String password = getArguments().getString("PASSWORD");
			String email = edtEmail.getText().toString();
			String fullName = edtFullname.getText().toString();

			String message = checkInput(email, fullName);
			if (TextUtils.isEmpty(message)) {
				try {
					// Kept in a field because the listeners, not this method, dismiss it once the
					// request ends.
					progress = new TordeRioProgress(context);
					progress.show();
	
					// ws.register declares PackageManager.NameNotFoundException, hence the catch;
					// the outcome arrives later in registerListener or registerErrorListener.
					ws.register(TAG, userName, password, email, fullName, registerListener, registerErrorListener);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				TordeRioToast toast = new TordeRioToast(context, message);
				toast.show();
			}
		}
	}

	// CHECK INPUT
	private String checkInput(String email, String fullname) {
		// Returns "" when both values are non-empty. The email is checked first, so with both
		// empty the toast reads "Email cannot be empty". Any non-empty text passes; the email
		// format is not checked.
		String message = "";
		if (TextUtils.isEmpty(email)) {
			message = "Email cannot be empty";
		} else if (TextUtils.isEmpty(fullname)) {
			message = "Fullname cannot be empty";
		}
		
		return message;
	}

	/**
	 * A reply here can still carry a failure in its body; parserResponse decides between storing
	 * the session and reopening the login dialog.
	 */
	private Response.Listener<JSONObject> registerListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(getActivity(), "Register request success");
			TordeRioLog.d(response.toString());
			
			//dismiss progress 
			progress.dismiss();
			
			//remove self 
			dismiss();
			// Step one is removed in its own committed transaction before the reply is parsed, so
			// both branches of parserResponse run with neither registration dialog left.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("REGISTER_1");
			ft.remove(prev).commit();

			//process data
			parserResponse(response);
		}
	};
	
	/**
	 * On a request error, step one and any login dialog are removed and one new login dialog is
	 * shown, all in the single transaction that show commits.
	 */
	private Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(getActivity(), "Register request error");
			TordeRioLog.d("Request error: " + error.getMessage());
			
			progress.dismiss();
			dismiss();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment reg1 = getActivity().getSupportFragmentManager().findFragmentByTag("REGISTER_1");
			if (reg1 != null) {
				ft.remove(reg1);
			}
			
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("LOGIN_WITH_TORDERIO");
			if (prev != null) {
				ft.remove(prev);
			}
			
			ft.addToBackStack(null);
			LoginWithTordeRioFragment.newInstance().show(ft, "LOGIN_WITH_TORDERIO");

			TordeRioToast toast = new TordeRioToast(context, "Server error");
			toast.show();
		}
	}; 
	
	//PARSER RESPONSE
	private void parserResponse(JSONObject response) {		
		// Defaults count a missing field as failure: with no "status" the value is false, so
		// success needs "status" true and "errorCode" 0 or absent. For example, status true with
		// errorCode 3 takes the else branch and shows the "error" text, or "Error" when that key
		// is missing.
		boolean status = JSONUtil.getBoolean(response, "status", false);
		int errorCode = JSONUtil.getInt(response, "errorCode", 0);
		String message = JSONUtil.getString(response, "error", "Error");
		if (status && errorCode == 0) {
			// The whole response is written to "session.tordeRio" under the package name, before any
			// field is extracted.
			Util.writeToFile(context.getPackageName(), response.toString(), "session.tordeRio");
			
			JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
			// When present, the "appota" object is also written on its own to
			// StorageUtil.OLD_SDK_SESSION_FILE.
			if (jsoData.has("appota")) {
				JSONObject jsoAppota = JSONUtil.getJSONObject(jsoData, "appota");
				Util.writeToOldFile(jsoAppota.toString(), StorageUtil.OLD_SDK_SESSION_FILE);
			}
			
			// Missing keys in this object are saved as "", the default passed to
			// JSONUtil.getString.
			JSONObject jsoTorderio = JSONUtil.getJSONObject(jsoData, "torderio");
			
			pref.saveAccessToken(JSONUtil.getString(jsoTorderio, "access_token", ""));
			pref.saveUserId(JSONUtil.getString(jsoTorderio, "userId", ""));
			pref.saveExpireDate(JSONUtil.getString(jsoTorderio, "expires_in", ""));
			pref.saveDisplayName(JSONUtil.getString(jsoTorderio, "fullname", ""));
			pref.saveAvatar(JSONUtil.getString(jsoTorderio, "avatar", ""));
			
			// Marks a full login rather than a quick one; the welcome event below reads back the
			// display name and avatar just saved.
			pref.setLogin(true);
			pref.setQuick(false);
			
			//read subscription (values are not stored)
			JSONObject jsoSubscription = JSONUtil.getJSONObject(jsoTorderio, "subscription");
			JSONUtil.getString(jsoSubscription, "host", "");
			JSONUtil.getInt(jsoSubscription, "port", 0);
			JSONUtil.getString(jsoSubscription, "encrypt", "");
			JSONUtil.getString(jsoSubscription, "clientId", "");
			JSONUtil.getString(jsoSubscription, "publicKey", "");
			
			//show welcome dialog
			EventBus.getDefault().post(new TordeRioEvent.Welcome(pref.getDisplayName(), pref.getAvatar()));
			// Posted second, after the session has been saved and the welcome event sent.
			EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
		} else {
			// Failure reopens the login dialog the same way step one's Cancel does, then toasts
			// the server's "error" text.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("LOGIN_WITH_TORDERIO");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			LoginWithTordeRioFragment.newInstance().show(ft, "LOGIN_WITH_TORDERIO");
			
			TordeRioToast toast = new TordeRioToast(context, message);
			toast.show();
		}
	}
}
