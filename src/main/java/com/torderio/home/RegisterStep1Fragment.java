/*
 * Builds, in code, the first registration dialog, which collects a username and a password and
 * hands them to the second step. Next runs checkInput; when it returns an empty message, it opens
 * RegisterStep2Fragment under the tag "REGISTER_2" with both values, and otherwise it shows the
 * message as a toast. Cancel and a released back key both dismiss this dialog and show a fresh
 * LoginWithTordeRioFragment under "LOGIN_WITH_TORDERIO". The views use context, daoManager and
 * language inherited from BaseLoginDialogFragment, so these must be set before onCreateView runs.
 */
package com.torderio.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.TordeRioToast;

public class RegisterStep1Fragment extends BaseLoginDialogFragment
		implements View.OnClickListener, DialogInterface.OnKeyListener {
	/**
	 * Kept as fields so onClick can tell the two buttons apart by comparing view references.
	 */
	private Button btnCancel;
	private Button btnNext;
	/**
	 * Read in onClick when Next is pressed; they are only assigned in onCreateView, so they stay
	 * null until the view exists.
	 */
	private EditText edtName;
	private EditText edtPassword;
	
	/**
	 * Passed to setTextSize(float), which takes scaled pixels, so every label and field here is
	 * 14sp.
	 */
	private static final int TEXTSIZE = 14;

	/**
	 * Takes no arguments, unlike step two, because this step starts with empty fields.
	 */
	public static RegisterStep1Fragment newInstance() {
		RegisterStep1Fragment frag = new RegisterStep1Fragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-title feature has to be requested before the dialog's content is set, which is
		// why it comes before any view is built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// 48dp is the height of each input row, the logo and the button bar; 8dp is the base unit
		// for margins and padding.
		int height = DeviceUtil.convertDpToPixel(context, 48f);
		int padding = DeviceUtil.convertDpToPixel(context, 8f);
		String COLOR_TEXT = "#8e8e93";
		String COLOR_BUTTON = "#1D67F1";

		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// ---------O S C   W R A P P E R
		RelativeLayout layoutWrapperInput = new RelativeLayout(context);
		ResourceUtil.setViewId(layoutWrapperInput);
		LinearLayout.LayoutParams lpWraperInput = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Horizontal margins are twice the padding and the top margin is one padding; at a density
		// of 2 that is 32px on each side and 16px on top.
		lpWraperInput.setMargins(padding * 2, padding, padding * 2, 0);
		layoutWrapperInput.setLayoutParams(lpWraperInput);
		
		//LINE1
		View line1 = new View(context);
		ResourceUtil.setViewId(line1);
		line1.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		
		RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// The wrapper holds two 48dp rows, so a vertically centred 1dp line falls at 48dp, on the
		// seam between the name and password fields.
		lpLine1.addRule(RelativeLayout.CENTER_VERTICAL);
		line1.setLayoutParams(lpLine1);
		
		// ----- OSC
		ImageView imgTordeRio = new ImageView(context);
		ResourceUtil.setViewId(imgTordeRio);
		ResourceUtil.setImageBitmap(imgTordeRio, daoManager, "circle_appota.png");

		// A 48dp square pinned right and centred across both rows; both fields are laid out
		// LEFT_OF it, so they share the width it leaves.
		RelativeLayout.LayoutParams lpTordeRio = new RelativeLayout.LayoutParams(height, height);
		lpTordeRio.setMargins(padding / 2, 0, padding, 0);
		lpTordeRio.addRule(RelativeLayout.CENTER_VERTICAL);
		lpTordeRio.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgTordeRio.setLayoutParams(lpTordeRio);

		// --- Name
		edtName = new EditText(context);
		ResourceUtil.setViewId(edtName);
		// A null background removes the default EditText underline, leaving line1 and line2 as the
		// only separators.
		ResourceUtil.setViewBackground(edtName, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtName, daoManager,	"ic_sdk_username.png");
		edtName.setCompoundDrawablePadding(padding);
		edtName.setHint(daoManager.getStringByKey("username", language));
		edtName.setTextColor(Color.BLACK);
		edtName.setHintTextColor(Color.parseColor(COLOR_TEXT));	
		edtName.setTextSize(TEXTSIZE);

		RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpName.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		edtName.setLayoutParams(lpName);

		// --- Password
		edtPassword = new EditText(context);
		ResourceUtil.setViewId(edtPassword);
		ResourceUtil.setViewBackground(edtPassword, null);
		ResourceUtil.setCompoundDrawablesLeft(context, edtPassword,	daoManager, "ic_sdk_password.png");
		edtPassword.setCompoundDrawablePadding(padding);
		edtPassword.setHint(daoManager.getStringByKey("password", language));
		edtPassword.setTextColor(Color.BLACK);
		edtPassword.setHintTextColor(Color.parseColor(COLOR_TEXT));		
		edtPassword.setTextSize(TEXTSIZE);
		// The password variation needs the TEXT class bit as well; together they mask the typed
		// characters.
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		RelativeLayout.LayoutParams lpPw = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpPw.addRule(RelativeLayout.LEFT_OF, imgTordeRio.getId());
		lpPw.addRule(RelativeLayout.BELOW, edtName.getId());
		edtPassword.setLayoutParams(lpPw);

		// RelativeLayout draws children in add order, so line1 goes first and is drawn beneath the
		// fields. imgTordeRio must be added for the LEFT_OF rules to resolve.
		layoutWrapperInput.addView(line1);
		layoutWrapperInput.addView(imgTordeRio);
		layoutWrapperInput.addView(edtName);
		layoutWrapperInput.addView(edtPassword);

		// --- Line2
		View line2 = new View(context);
		ResourceUtil.setViewId(line2);
		line2.setBackgroundColor(Color.parseColor(COLOR_TEXT));
		
		RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1f));
		// BELOW points at the wrapper by the id setViewId gave it, so the 1dp line sits just under
		// both input rows.
		lpLine2.addRule(RelativeLayout.BELOW, layoutWrapperInput.getId());
		line2.setLayoutParams(lpLine2);

		// ----------- Layout action
		LinearLayout layoutWrapperAction = new LinearLayout(context);
		ResourceUtil.setViewId(layoutWrapperAction);
		layoutWrapperAction.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams lpWrapper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lpWrapper.addRule(RelativeLayout.BELOW, line2.getId());
		layoutWrapperAction.setLayoutParams(lpWrapper);

		// --- Cancel
		btnCancel = new Button(context);
		ResourceUtil.setViewBackground(btnCancel, null);
		btnCancel.setText(daoManager.getStringByKey("cancel", language));
		btnCancel.setTextColor(Color.parseColor(COLOR_BUTTON));
		btnCancel.setTextSize(TEXTSIZE);
		btnCancel.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 on both buttons splits the width left after the 1dp divider
		// equally; at 301px wide with a 1px divider, each button gets 150px.
		LinearLayout.LayoutParams lpBtnCancel = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		btnCancel.setLayoutParams(lpBtnCancel);
		btnCancel.setOnClickListener(this);
		
		//Line3
		View line3 = new View(context);
		line3.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.convertDpToPixel(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT));
		line3.setBackgroundColor(Color.parseColor(COLOR_TEXT));

		// --- Next
		btnNext = new Button(context);
		ResourceUtil.setViewBackground(btnNext, null);
		btnNext.setText(daoManager.getStringByKey("next", language));
		btnNext.setTextColor(Color.parseColor(COLOR_BUTTON));
		btnNext.setTextSize(TEXTSIZE);
		btnNext.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpBtnLogin = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		btnNext.setLayoutParams(lpBtnLogin);
		btnNext.setOnClickListener(this);

		//add view to wrapper action
		layoutWrapperAction.addView(btnCancel);
		layoutWrapperAction.addView(line3);
		layoutWrapperAction.addView(btnNext);

		//add views
		root.addView(layoutWrapperInput);
		root.addView(line2);
		root.addView(layoutWrapperAction);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The back key is caught on the dialog itself through onKey, not on any view in this
		// layout.
		getDialog().setOnKeyListener(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the release acts, so one press opens one login dialog; the down event falls
			// through and returns false.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				dismiss();
				
				// show(ft, tag) commits this transaction, and addToBackStack lets a back-stack pop
				// undo both the removal and the new dialog.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Any existing login dialog is removed in the same transaction that shows the new
				// one, so only one fragment holds the "LOGIN_WITH_TORDERIO" tag.
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("LOGIN_WITH_TORDERIO");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				LoginWithTordeRioFragment.newInstance().show(ft, "LOGIN_WITH_TORDERIO");
				
				// Returning true marks the key-up as handled, so the dialog's own back handling
				// does not also act on it.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("LOGIN_WITH_TORDERIO");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			LoginWithTordeRioFragment.newInstance().show(ft, "LOGIN_WITH_TORDERIO");

		} else if (v == btnNext) {
			String userName = edtName.getText().toString();
			String pw = edtPassword.getText().toString();
			// An empty string from checkInput means both fields passed.
			String message = checkInput(userName, pw);
			if (TextUtils.isEmpty(message)) {
				// This dialog is not dismissed and the transaction is not added to the back stack,
				// so step one stays open beneath step two.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				RegisterStep2Fragment.newInstance(userName, pw).show(ft, "REGISTER_2");

			} else {
				TordeRioToast toast = new TordeRioToast(context, message);
				toast.show();
			}
		}
	}

	// CHECK INPUT
	private String checkInput(String name, String pw) {
		// Returns "" when both values are non-empty, and otherwise the message for the first empty
		// one. The name is checked first, so with both empty the result is "Username cannot be
		// empty". Only length is tested, so a value made of spaces passes.
		String message = "";
		if (TextUtils.isEmpty(name)) {
			message = "Username cannot be empty";
		} else if (TextUtils.isEmpty(pw)) {
			message = "Password cannot be empty";
		}
		return message;
	}
}
