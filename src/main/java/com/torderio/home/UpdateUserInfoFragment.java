/*
 * Builds a dialog, entirely in code, that asks the user to complete their account: username, an
 * optional new password with confirmation, email and display name. The arguments set by
 * newInstance decide which fields show and which request is sent. Pressing update runs checkInput,
 * sends either the game SDK update or the plain info update, and on success logs in again with the
 * entered credentials; parserResponse then stores that login. A logout icon runs a quick logout
 * that clears stored login data. The shared progress field is created before each request and
 * dismissed by whichever listener ends the chain.
 */
package com.torderio.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.torderio.android.TordeRioEvent;
import de.greenrobot.event.EventBus;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.Util;
import com.torderio.android.view.TordeRioProgress;
import com.torderio.android.view.TordeRioToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click and touch listener for every interactive view; onClick tells the
 * views apart by reference, which works because each view is created once in onCreateView.
 */
public class UpdateUserInfoFragment extends BaseLoginDialogFragment implements View.OnClickListener, View.OnTouchListener {
	
	private static final String TAG = UpdateUserInfoFragment.class.getSimpleName();
	
	private TextView txtName;
	private ImageView imgLogout;
	private EditText edtName, edtPassword, edtConfirmPw, edtEmail, edtFullname;
	private Button btnCancel, btnUpdate;
	
	/**
	 * Filled from the edit texts when update is pressed and kept as fields because the success
	 * listeners still need userName, password and email after the request returns, to log in again
	 * and to save the email.
	 */
	private String userName, password, confirmPw, email, fullName;
	
	/**
	 * Reassigned right before each logout or update request and dismissed by the listener that
	 * ends that request chain, so it must be set before any request starts.
	 */
	private TordeRioProgress progress;
	
	/**
	 * The bundle keys written here are the ones onViewCreated and onClick read back, so they must
	 * stay in step. The access token is only read when fromGameSDK is true.
	 */
	public static UpdateUserInfoFragment newInstance(String accessToken, String email, boolean updatePassword, String username, boolean fromGameSDK) {
		UpdateUserInfoFragment fragment = new UpdateUserInfoFragment();
		
		Bundle data = new Bundle();
		data.putString("email", email);
		data.putBoolean("fromGameSDK", fromGameSDK);
		data.putBoolean("updatePassword", updatePassword);
		data.putString("username", username);
		data.putString("access_token", accessToken);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature has to be requested before the dialog's content is attached, and
		// onCreateView runs before that point.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A 48dp height is shared by each input row, the square logout icon and the button row.
		// The 8dp padding is the base spacing unit: doubled for side margins, halved for the gap
		// between the two buttons.
		int height = DeviceUtil.convertDpToPixel(context, 48);
        int padding = DeviceUtil.convertDpToPixel(context, 8);
        
        String COLOR_BACKGROUND = "#f4f4f6";
        String COLOR_LINE = "#cccccc";
        String COLOR_TEXT = "#8e8e93";
        
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
        root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        RelativeLayout layoutHeader = new RelativeLayout(context);
        layoutHeader.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		imgLogout = new ImageView(context);
		// An id is needed so that the LEFT_OF and BELOW rules below can reference this view
		// through getId.
		ResourceUtil.setViewId(imgLogout);
		ResourceUtil.setImageBitmap(imgLogout, daoManager, "com_torderio_btn_logout.png");
		ResourceUtil.setViewBackground(imgLogout, ResourceUtil.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), Color.TRANSPARENT));
		// The doubled right padding keeps the icon clear of the dialog's right edge while the
		// other sides keep one unit.
		imgLogout.setPadding(padding, padding, padding * 2, padding);
		RelativeLayout.LayoutParams lpLogout = new RelativeLayout.LayoutParams(height, height);
		lpLogout.addRule(RelativeLayout.CENTER_VERTICAL);
		lpLogout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgLogout.setLayoutParams(lpLogout);
		imgLogout.setClickable(true);
		imgLogout.setOnClickListener(this);
		
		TextView txtTitle = new TextView(context);
		ResourceUtil.setViewId(txtTitle);
		txtTitle.setPadding(padding * 2, padding, 0, 0);
		txtTitle.setText(daoManager.getStringByKey("update_info_warn", language));
		txtTitle.setTextSize(14);
		txtTitle.setTextColor(Color.parseColor(COLOR_TEXT));
		txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD); 
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both header texts are held left of the logout icon, so long text wraps instead of
		// running under it.
		lpTitle.addRule(RelativeLayout.LEFT_OF, imgLogout.getId());
		txtTitle.setLayoutParams(lpTitle);
		
		txtName = new TextView(context);
		ResourceUtil.setViewId(txtName);
		txtName.setPadding(padding * 2, 0, 0, padding);
		txtName.setTextSize(14);
		txtName.setTextColor(Color.parseColor("#1d67f1"));
		RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpName.addRule(RelativeLayout.BELOW, txtTitle.getId());
		lpName.addRule(RelativeLayout.LEFT_OF, imgLogout.getId());
		txtName.setLayoutParams(lpName);
		
		layoutHeader.addView(imgLogout);
		layoutHeader.addView(txtTitle);
		layoutHeader.addView(txtName);
		
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#e8eaf1"));
		line.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1)));
		
		LinearLayout layoutInput = new LinearLayout(context);
		ResourceUtil.setViewBackgroundNinePatch(context, layoutInput, daoManager, "com_torderio_btn_white.9.png");
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(padding * 2, padding, padding * 2, 0);
		layoutInput.setLayoutParams(lp);
		
		edtName = new EditText(context);
		// The field gets a null background, so the white nine-patch container and the divider
		// views supply its frame.
		ResourceUtil.setViewBackground(edtName, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtName, daoManager, "ic_sdk_username.png");
		edtName.setCompoundDrawablePadding(padding);
		edtName.setHint(daoManager.getStringByKey("username", language));
		edtName.setTextColor(Color.BLACK);
		edtName.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtName.setTextSize(14);
		edtName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		
		View line1 = new View(context);
		line1.setBackgroundColor(Color.parseColor(COLOR_LINE));
		// The divider height here is 1 raw pixel, while the divider under the header is converted
		// from 1dp.
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		edtPassword = new EditText(context);
		ResourceUtil.setViewBackground(edtPassword, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtPassword, daoManager, "ic_sdk_password.png");
		edtPassword.setCompoundDrawablePadding(padding);
		edtPassword.setHint(daoManager.getStringByKey("password", language));
		edtPassword.setTextColor(Color.BLACK);
		edtPassword.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtPassword.setTextSize(14);
		// The password variation masks the typed characters. The confirm field below uses the same
		// input type.
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edtPassword.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		
		View line2 = new View(context);
		line2.setBackgroundColor(Color.parseColor(COLOR_LINE));
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		edtConfirmPw = new EditText(context);
		ResourceUtil.setViewBackground(edtConfirmPw, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtConfirmPw, daoManager, "ic_sdk_password.png");
		edtConfirmPw.setCompoundDrawablePadding(padding);
		edtConfirmPw.setHint(daoManager.getStringByKey("confirm_password", language));
		edtConfirmPw.setTextColor(Color.BLACK);
		edtConfirmPw.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtConfirmPw.setTextSize(14);
		edtConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edtConfirmPw.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		
		View line3 = new View(context);
		line3.setBackgroundColor(Color.parseColor(COLOR_LINE));
		line3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		edtEmail = new EditText(context);
		ResourceUtil.setViewBackground(edtEmail, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtEmail, daoManager, "ic_sdk_email.png");
		edtEmail.setCompoundDrawablePadding(padding);
		edtEmail.setHint(daoManager.getStringByKey("email", language));
		edtEmail.setTextColor(Color.BLACK);
		edtEmail.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtEmail.setTextSize(14);
		edtEmail.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		
		View line4 = new View(context);
		line4.setBackgroundColor(Color.parseColor(COLOR_LINE));
		line4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		edtFullname = new EditText(context);
		ResourceUtil.setViewBackground(edtFullname, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtFullname, daoManager, "ic_sdk_fullname.png");
		edtFullname.setCompoundDrawablePadding(padding);
		edtFullname.setHint(daoManager.getStringByKey("display_name", language));
		edtFullname.setTextColor(Color.BLACK);
		edtFullname.setHintTextColor(Color.parseColor(COLOR_TEXT));
		edtFullname.setTextSize(14);
		edtFullname.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		// The order of addView sets the on-screen order, with one divider between each pair of
		// fields.
		layoutInput.addView(edtName);
		layoutInput.addView(line1);
		layoutInput.addView(edtPassword);
		layoutInput.addView(line2);
		layoutInput.addView(edtConfirmPw);
		layoutInput.addView(line3);
		layoutInput.addView(edtEmail);
		layoutInput.addView(line4);
		layoutInput.addView(edtFullname);
		
		LinearLayout layoutAction = new LinearLayout(context);
		layoutAction.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpWrapperAction = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		lpWrapperAction.setMargins(padding * 2, padding, padding * 2, padding);
		layoutAction.setLayoutParams(lpWrapperAction);
		
		btnCancel = new Button(context);
		ResourceUtil.setViewBackgroundNinePatch(context, btnCancel, daoManager, "com_torderio_btn_white.9.png");
		btnCancel.setText(daoManager.getStringByKey("cancel", language));
		btnCancel.setTextColor(Color.parseColor(COLOR_TEXT));
		btnCancel.setTextSize(14);
		btnCancel.setTypeface(btnCancel.getTypeface(), Typeface.BOLD);
		// Both buttons use zero width and weight 1, so they split the row equally. Their
		// half-padding inner margins add up to one full padding gap between them.
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lpCancel.setMargins(0, 0, padding / 2, 0);
		btnCancel.setLayoutParams(lpCancel);
		btnCancel.setOnClickListener(this);
		// The touch listener only changes the alpha and returns false, so the click listener still
		// fires.
		btnCancel.setOnTouchListener(this);
		
		btnUpdate = new Button(context);
		ResourceUtil.setViewBackgroundNinePatch(context, btnUpdate, daoManager, "com_torderio_btn_blue.9.png");
		btnUpdate.setText(daoManager.getStringByKey("update", language));
		btnUpdate.setTextColor(Color.WHITE);
		btnUpdate.setTextSize(14);
		btnUpdate.setTypeface(btnUpdate.getTypeface(), Typeface.BOLD);
		LinearLayout.LayoutParams lpRegister = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lpRegister.setMargins(padding / 2, 0, 0, 0);
		btnUpdate.setLayoutParams(lpRegister);
		btnUpdate.setOnClickListener(this);
		btnUpdate.setOnTouchListener(this);
		
		layoutAction.addView(btnCancel);
		layoutAction.addView(btnUpdate);
		
		LinearLayout layoutScroll = new LinearLayout(context);
		layoutScroll.setOrientation(LinearLayout.VERTICAL);
		layoutScroll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutScroll.addView(layoutInput);
		layoutScroll.addView(layoutAction);
		
		// Only the inputs and buttons sit in the scroll view, so the header and its divider stay
		// fixed while the form scrolls when it does not fit.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(layoutScroll);
		
		root.addView(layoutHeader);
		root.addView(line);
		root.addView(scrollView);
		
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs after onCreateView, so every field built there exists here. The
		// header shows the display name held in preferences.
		txtName.setText(pref.getDisplayName());
		edtName.setText(getArguments().getString("username"));
		// The visibility set here also drives checkInput, which only requires and compares
		// passwords when these fields are visible. When updatePassword is false, the hidden
		// password stays empty and is left out of the request body.
		if (getArguments().getBoolean("updatePassword")) {
			edtPassword.setVisibility(View.VISIBLE);
			edtConfirmPw.setVisibility(View.VISIBLE);
		} else {
			edtPassword.setVisibility(View.GONE);
			edtConfirmPw.setVisibility(View.GONE);
		}
		// A known email is filled in and locked. Otherwise the field stays editable, and
		// checkInput requires it to be filled.
		if (!TextUtils.isEmpty(getArguments().getString("email"))) {
			edtEmail.setText(getArguments().getString("email"));
			edtEmail.setEnabled(false);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The event is posted on every dismissal: the cancel button, dismissal by other means, and
		// the dismiss calls made through the base class.
		EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
	}
	
	@Override
	public void onClick(View v) {
		if (v == imgLogout) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setMessage(daoManager.getStringByKey("confirm_logout", language));
			builder.setPositiveButton(daoManager.getStringByKey("ok", language), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					// The progress is created only after the user confirms. The logout listeners
					// dismiss it.
					progress = new TordeRioProgress(context, "Logging out...");
					progress.show();
					ws.quickLogout(TAG, 0, quickLogoutListener, quickLogoutErrorListener);
				}
			});
			builder.setNegativeButton(daoManager.getStringByKey("cancel", language), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			
		} else if (v == btnCancel) {
			// Dismissing triggers onDismiss, which posts the finish event.
			dismiss();
		} else if (v == btnUpdate) {
			
			// The text is captured into fields at click time, so the later login uses what was
			// submitted even if the fields change while the request runs.
			userName = edtName.getText().toString();
			password = edtPassword.getText().toString();
			confirmPw = edtConfirmPw.getText().toString();
			email = edtEmail.getText().toString();
			fullName = edtFullname.getText().toString();
			
			// An empty message means every rule passed. Otherwise the message names the first rule
			// that failed.
			String message = checkInput(userName, password, confirmPw, email, fullName);
			
			if (TextUtils.isEmpty(message)) {
				JSONObject data = new JSONObject();
				try {
					
					data.put("username", userName);
					// The password key is added only when text was entered. For example, with
					// updatePassword false the body is only username, email and fullname.
					if (!TextUtils.isEmpty(password)) {
						data.put("password", password);
					}
					data.put("email", email);
					data.put("fullname", fullName);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				progress = new TordeRioProgress(context);
				progress.show();
				
				// The fromGameSDK argument picks both the endpoint and the success listener. Both
				// paths share updateUserErrorListener.
				if (getArguments().getBoolean("fromGameSDK")) {
					ws.updateUserInfoGameSDK(getArguments().getString("access_token"), data.toString(), updateUserGameSDKListener, updateUserErrorListener);
				} else {
					ws.updateInfo(TAG, data.toString(), updateUserListener, updateUserErrorListener);
				}
			} else {
				// Only the first failing rule is reported, and no request is sent.
				TordeRioToast toast = new TordeRioToast(context, message);
				toast.show();
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pressed view is dimmed to 70% opacity and restored to full opacity on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewHelper.setAlpha(v, 0.7f);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			ViewHelper.setAlpha(v, 1f);
		}
		return false;
	}
	
	/**
	 * Rules are checked in order, and the first failure returns its message. For example, name
	 * "bob", password "a" and confirm "b" with both fields visible returns "Confirm password not
	 * correct" before email is checked. With password fields hidden, only username, email and
	 * fullname are required.
	 */
	private String checkInput(String name, String pw, String confirmPw, String email, String fullname) {
		String message = "";
		if (TextUtils.isEmpty(name)) {
			message = "Username cannot be empty";
		} else if (edtPassword.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pw)) {
			message = "Password cannot be empty";
		} else if (edtConfirmPw.getVisibility() == View.VISIBLE && TextUtils.isEmpty(confirmPw)) {
			message = "Confirm password cannot be empty";
		} else if (edtPassword.getVisibility() == View.VISIBLE && edtConfirmPw.getVisibility() == View.VISIBLE && !TextUtils.equals(pw, confirmPw)) {
			message = "Confirm password not correct";
		} else if (TextUtils.isEmpty(email)) {
			message = "Email cannot be empty";
		} else if (TextUtils.isEmpty(fullname)) {
			message = "Fullname cannot be empty";
		}
		return message;
	}
	
	private Response.Listener<JSONObject> quickLogoutListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			
			TordeRioLog.i(context, "Logout request success");
			TordeRioLog.d(response.toString());
			progress.dismiss();
			// A missing status defaults to false, so the response counts as a failure. A missing
			// errorCode defaults to 0, so success depends on status alone. The error text falls
			// back to "Logout error".
			boolean status = JSONUtil.getBoolean(response, "status", false);
			int errorCode = JSONUtil.getInt(response, "errorCode", 0);
			String message = JSONUtil.getString(response, "error", "Logout error");
			if (status && errorCode == 0) {
				TordeRioToast toast = new TordeRioToast(context, "Logout success!");
				toast.show();
				
				// This local pref is fetched through getInstance().init(context) and hides the
				// inherited pref field within this block.
				TordeRioPreferences pref = TordeRioPreferences.getInstance().init(context);
				pref.clearLogin();
				
				String packageName = context.getPackageName();
				// Each session-related store file under the app's package name is deleted, so no
				// stored login survives the logout.
				Util.deleteStoreFile(packageName, "track.tordeRio");
				Util.deleteStoreFile(packageName, "session.tordeRio");
				Util.deleteStoreFile(packageName, "user.tordeRio");
				Util.deleteStoreFile(packageName, "subs.torderio");
				Util.deleteStoreFile(packageName, "game.tordeRio");
				
				// After local data is cleared, other screens are told to finish through the
				// EventBus, and a broadcast with the logout action is sent.
				EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
				context.sendBroadcast(new Intent("com.torderio.android.logout"));
			} else {
				TordeRioToast toast = new TordeRioToast(context, "Error: " + message);
				toast.show();
			}
		}
	};

	private Response.ErrorListener quickLogoutErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			
			// On a network failure, stored login data is left untouched and only a toast is shown.
			TordeRioLog.i(context, "Logout request error");
			TordeRioLog.d("Request error: " + error.getMessage());

			progress.dismiss();
			TordeRioToast toast = new TordeRioToast(context, "Logout error!");
			toast.show();
		}
	};
	
	private Response.Listener<JSONObject> updateUserGameSDKListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(getActivity(), "Update user game sdk request success");
			TordeRioLog.d(response.toString());

			boolean status = JSONUtil.getBoolean(response, "status", false);
			// This response is read with the key error_code, while the other listeners read
			// errorCode. A missing key defaults to 0.
			int errorCode = JSONUtil.getInt(response, "error_code", 0);
			
			if (status && errorCode == 0) {
				// On success, the require-update-password flag is cleared and the submitted email
				// saved. The progress stays shown because the login that follows dismisses it in
				// its own listeners.
				pref.saveRequireUpdatePassword(false);
				pref.saveEmailFromGameSDK(email);
				
				try {
					// The login uses the username and password captured at submit time. The
					// password is empty when it was not being updated.
					ws.login(TAG, userName, password, loginListener, loginErrorListener);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				progress.dismiss();
				TordeRioToast toast = new TordeRioToast(context, JSONUtil.getString(response, "message", "Error"));
				toast.show();
			}
		}
	};
	
	/**
	 * This is the same chain as the game SDK listener, but it saves nothing to preferences before
	 * logging in again.
	 */
	private Response.Listener<JSONObject> updateUserListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(getActivity(), "Update info request success");
			TordeRioLog.d(response.toString());

			boolean status = JSONUtil.getBoolean(response, "status", false);
			int errorCode = JSONUtil.getInt(response, "errorCode", 0);
			
			if (status && errorCode == 0) {
				try {
					ws.login(TAG, userName, password, loginListener, loginErrorListener);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// On failure the progress is closed here, because no login follows, and the
				// server's message is shown, or "Error".
				progress.dismiss();
				TordeRioToast toast = new TordeRioToast(context, JSONUtil.getString(response, "message", "Error"));
				toast.show();
			}
		}
	};
	
	/**
	 * Shared by both update requests. It ends the chain by closing the progress.
	 */
	private Response.ErrorListener updateUserErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(getActivity(), "Update info request error");
			TordeRioLog.d("Request error: " + error.getMessage());

			progress.dismiss();
			TordeRioToast toast = new TordeRioToast(context, "Server error");
			toast.show();
		}
	};
	
	private Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			
			TordeRioLog.i(getActivity(), "Login request success");
			// The progress is dismissed before parsing, so it closes whether the login data is
			// accepted or rejected.
			progress.dismiss();
			parserResponse(response);
		}
	};

	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(getActivity(), "Login request error");
			TordeRioLog.d("Request error: " + error.getMessage());

			progress.dismiss();
			TordeRioToast toast = new TordeRioToast(context, "Server error");
			toast.show();
		}
	};
	
	/**
	 * Handles the login response. On success the raw response is written to session.tordeRio and the
	 * torderio fields go to preferences. On failure only a toast is shown and nothing is stored.
	 */
	private void parserResponse(JSONObject response) {
		// Success needs status true and errorCode 0. A missing status counts as failure, and the
		// error text falls back to "Error".
		boolean status = JSONUtil.getBoolean(response, "status", false);
		int errorCode = JSONUtil.getInt(response, "errorCode", 0);
		String error = JSONUtil.getString(response, "error", "Error");
		
		if (status && errorCode == 0) {
			// The whole response is written to the session file before its fields are split out.
			Util.writeToFile(context.getPackageName(), response.toString(), "session.tordeRio");
			JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
			// An optional nested object under this key is also copied to
			// StorageUtil.OLD_SDK_SESSION_FILE. Without the key, nothing is written there.
			if (jsoData.has("appota")) {
				JSONObject jsoAppota = JSONUtil.getJSONObject(jsoData, "appota");
				Util.writeToOldFile(jsoAppota.toString(), StorageUtil.OLD_SDK_SESSION_FILE);
			}
			// Each value is saved as an empty string when its key is absent.
			JSONObject jsoTorderio = JSONUtil.getJSONObject(jsoData, "torderio");
			pref.saveAccessToken(JSONUtil.getString(jsoTorderio, "access_token", ""));
			pref.saveUserId(JSONUtil.getString(jsoTorderio, "userId", ""));
			pref.saveExpireDate(JSONUtil.getString(jsoTorderio, "expires_in", ""));
			pref.saveDisplayName(JSONUtil.getString(jsoTorderio, "fullname", ""));
			pref.saveAvatar(JSONUtil.getString(jsoTorderio, "avatar", ""));
			
			// The login flag is set and the quick flag cleared after the account fields are saved.
			pref.setLogin(true);
			pref.setQuick(false);

			JSONObject jsoSubscription = JSONUtil.getJSONObject(jsoTorderio, "subscription");
			
			// Absent keys default to empty strings, or to 0 for port.
			String host = JSONUtil.getString(jsoSubscription, "host", "");
			int port = JSONUtil.getInt(jsoSubscription, "port", 0);
			String encrypt = JSONUtil.getString(jsoSubscription, "encrypt", "");
			String clientId = JSONUtil.getString(jsoSubscription, "clientId", "");
			String publicKey = JSONUtil.getString(jsoSubscription, "publicKey", "");
			
			// The Welcome event carries the name and avatar just saved, read back from
			// preferences. It is posted before the finish event.
			EventBus.getDefault().post(new TordeRioEvent.Welcome(pref.getDisplayName(), pref.getAvatar()));
			EventBus.getDefault().post(new TordeRioEvent.FinishTordeRioActivity());
		} else {
			
			// On failure only the server's error text, or "Error", is shown.
			TordeRioToast toast = new TordeRioToast(context, error);
			toast.show();
		}
	}
}
