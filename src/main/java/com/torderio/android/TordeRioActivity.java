/*
 * Hosts one dialog fragment, chosen by the "com.torderio.android.DialogType" intent extra, inside
 * an untitled activity with a transparent window and an empty full-size RelativeLayout. onCreate
 * registers with the default EventBus, removes any fragment already tagged with that type, and
 * shows the matching fragment through a back-stacked transaction. UPDATE_INFO also forwards
 * account extras. A FinishTordeRioActivity event closes the activity, and onDestroy unregisters it
 * and posts a ShowSDKButton event.
 */
package com.torderio.android;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import de.greenrobot.event.EventBus;
import com.torderio.chat.ChatFragment;
import com.torderio.home.HomeFragment;
import com.torderio.home.LoginWithTordeRioFragment;
import com.torderio.home.LoginWithoutTordeRioFragment;
import com.torderio.home.UpdateUserInfoFragment;
import com.torderio.leaderboard.LeaderBoardFragment;
import com.torderio.media.MediaFragment;

public class TordeRioActivity extends FragmentActivity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// setFinishOnTouchOutside only exists from API 11, so older devices skip it; where it
		// runs, touches outside do not finish the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);

		// Paired with the unregister in onDestroy, so finish events reach only a living instance.
		EventBus.getDefault().register(this);
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// The type string doubles as the fragment tag and back-stack name; a value that matches no
		// branch below shows nothing and leaves the empty layout.
		String dialogType = getIntent().getStringExtra("com.torderio.android.DialogType");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogType);

		// Dropping a fragment with the same tag keeps a repeated launch from stacking a second
		// copy of the dialog.
		if (prev != null)
			ft.remove(prev);

		ft.addToBackStack(dialogType);

		if (dialogType.equals("LOGIN_WITH_TORDERIO"))
			LoginWithTordeRioFragment.newInstance().show(ft, dialogType);
		else if (dialogType.equals("LOGIN_WITHOUT_TORDERIO"))
			LoginWithoutTordeRioFragment.newInstance().show(ft, dialogType);
		else if (dialogType.equals("UPDATE_INFO")) {
			String email = getIntent().getStringExtra("email");
			String username = getIntent().getStringExtra("username");
			String accessToken = getIntent().getStringExtra("access_token");

			// Only email is defaulted to an empty string; username and accessToken are passed on
			// even when null.
			if (email == null)
				email = "";

			boolean shouldUpdatePassword = getIntent().getBooleanExtra("shouldUpdatePassword", false);
			boolean isFromGameSDK = getIntent().getBooleanExtra("fromGameSDK", false);
			
			UpdateUserInfoFragment.newInstance(accessToken, email, shouldUpdatePassword, username, isFromGameSDK).show(ft, dialogType);
		}
		else if (dialogType.equals("HOME"))
			HomeFragment.newInstance().show(ft, dialogType);
		else if (dialogType.equals("CHAT"))
			ChatFragment.newInstance().show(ft, dialogType);
		else if (dialogType.equals("LEADERBOARD"))
			LeaderBoardFragment.newInstance().show(ft, dialogType);
		else if (dialogType.equals("MEDIA"))
			MediaFragment.newInstance().show(ft, dialogType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		// This is posted on every destroy, after this instance has stopped receiving events.
		EventBus.getDefault().post(new TordeRioEvent.ShowSDKButton());
	}

	/**
	 * EventBus delivers FinishTordeRioActivity events to this method on the main thread.
	 */
	public void onEventMainThread(TordeRioEvent.FinishTordeRioActivity event) {
		finish();
	}
}
