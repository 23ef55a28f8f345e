package com.torderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.Util;
import com.torderio.chat.network.NetworkOperator;
import com.torderio.server.TordeRioServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/**
 * The game's part in a test, as a JUnit rule: starts the server replacement on a free port, puts its
 * address and the seed game's api key in the app's manifest meta-data, records the TordeRioEvent
 * events the game receives, and resets the SDK's singletons before and after each test.
 */
public class TestGame extends ExternalResource {
	public static final String API_KEY = "test-api-key";
	public static final String DIALOG_TYPE = "com.torderio.android.DialogType";

	public TordeRioServer server;
	public Application app;
	/** The TordeRioEvent events received, in order. */
	public final List<Object> events = new ArrayList<>();
	/** The controller of the last launch, for later lifecycle steps. */
	public ActivityController<? extends Activity> controller;

	/** The game's subscriber on the default EventBus. */
	public class Recorder {
		public void onEventMainThread(Object event) {
			if (event.getClass().getEnclosingClass() == TordeRioEvent.class)
				events.add(event);
		}
	}

	/** One request through the SDK's clients, given the listeners to pass. */
	public interface Call {
		void send(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws Exception;
	}

	@Override
	protected void before() throws Exception {
		reset();
		server = TordeRioServer.start(0);
		app = RuntimeEnvironment.getApplication();
		setMetaData(Util.META_API_KEY, API_KEY);
		setMetaData(Util.META_SERVER_URL, server.getUrl());
		EventBus.getDefault().register(new Recorder());
	}

	@Override
	protected void after() {
		server.stop();
		reset();
		delete(new File(StorageUtil.ROOT));
	}

	/** Sets a meta-data value of the app's manifest, as the game's manifest would. */
	public void setMetaData(String name, String value) {
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null)
			info.metaData = new Bundle();
		info.metaData.putString(name, value);
	}

	/** An intent for TordeRioActivity with the dialog type; add other extras before launch(intent). */
	public Intent intent(String dialogType) {
		return new Intent().setClassName(app, "com.torderio.android.TordeRioActivity").putExtra(DIALOG_TYPE, dialogType);
	}

	public FragmentActivity launch(String dialogType) throws Exception {
		return launch(intent(dialogType));
	}

	/** Creates, starts and resumes the intent's activity (named, so this compiles before it does). */
	public FragmentActivity launch(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
		return (FragmentActivity) controller.get();
	}

	/** Idles the main looper, where Volley replies and events arrive, until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			Thread.sleep(5);
		}
	}

	/** The views under view (itself included) of the given class, in order. */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** The JSON reply of a request; fails on a VolleyError. */
	public static JSONObject reply(Call call) throws Exception {
		AtomicReference<Object> reply = new AtomicReference<>();
		call.send(reply::set, reply::set);
		waitFor(() -> reply.get() != null);
		if (reply.get() instanceof VolleyError)
			throw new AssertionError(reply.get());
		return (JSONObject) reply.get();
	}

	/** Logs a seed user in through TordeRioWS and stores the session as the SDK's login does; returns the token. */
	public String logIn(String username, String password) throws Exception {
		JSONObject reply = reply((l, e) -> TordeRioWS.getInstance().initialize(app).login("TestGame", username, password, l, e));
		JSONObject session = reply.getJSONObject("data").getJSONObject("torderio");
		Util.writeToFile(app.getPackageName(), reply.toString(), "session.tordeRio");
		TordeRioPreferences pref = TordeRioPreferences.getInstance().init(app);
		pref.saveAccessToken(session.getString("access_token"));
		pref.saveUserId(session.getString("userId"));
		pref.saveExpireDate(session.getString("expires_in"));
		pref.saveDisplayName(session.getString("fullname"));
		pref.saveAvatar(session.getString("avatar"));
		pref.setLogin(true);
		pref.setQuick(false);
		return session.getString("access_token");
	}

	/** Stops the Volley queue and forgets the singletons, named so this compiles before they exist. */
	private static void reset() {
		RequestQueue queue = TordeRioVolley.getRequestQueue();
		if (queue != null)
			queue.stop();
		clear(TordeRioVolley.class.getName(), true);
		for (String name : new String[] { TordeRioWS.class.getName(), NetworkOperator.class.getName(),
				TordeRioPreferences.class.getName(), "com.torderio.chat.model.DaoManager",
				"com.torderio.chat.dao.ConversationManager", EventBus.class.getName() })
			clear(name, false);
	}

	/** Nulls the class's static fields that hold an instance of it (all its static fields if all). */
	private static void clear(String className, boolean all) {
		try {
			Class<?> type = Class.forName(className);
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && (all || field.getType() == type)) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		} catch (ClassNotFoundException e) {
			// not written yet
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
