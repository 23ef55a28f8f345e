package com.torderio.home;

import android.content.Context;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;

/**
 * Base of the login, register and update dialogs: the fields they build their views and requests
 * with, set in onCreate. Each subclass builds its own view.
 */
public abstract class BaseLoginDialogFragment extends DialogFragment {

	protected Context context;
	protected TordeRioWS ws;
	protected TordeRioPreferences pref;
	protected DaoManager daoManager;
	protected String language;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		ws = TordeRioWS.getInstance().initialize(context);
		pref = TordeRioPreferences.getInstance().init(context);
		daoManager = DaoManager.getInstance(context);
		language = pref.getCurrentLanguage();
	}
}
