/*
 * Stores the SDK session and settings as strings and booleans in one private SharedPreferences
 * file. Login writes the token, user id, name, avatar, expiry and flags one by one, and clearLogin
 * drops them together. Settings such as dev_id, game_id, language and camera choice sit under
 * separate keys and survive logout. TordeRioWS.send reads the token on every request.
 */
package com.torderio.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and login session, kept in one SharedPreferences file that the home and chat
 * packages share. init must be called before any other method.
 */
public class TordeRioPreferences {
	/**
	 * Every reader and writer must use the same file name to see the same values.
	 */
	private static final String PREFS_NAME = "torderio";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String USER_ID = "user_id";
	private static final String DISPLAY_NAME = "display_name";
	private static final String AVATAR = "avatar";
	private static final String EXPIRE_DATE = "expire_date";
	private static final String LOGIN = "login";
	private static final String QUICK = "quick";

	/**
	 * Created lazily and shared, so the instance that TordeRioWS.initialize prepares is the same
	 * one the screens read.
	 */
	private static TordeRioPreferences instance;
	private SharedPreferences prefs;

	public static TordeRioPreferences getInstance() {
		if (instance == null)
			instance = new TordeRioPreferences();
		return instance;
	}

	public TordeRioPreferences init(Context context) {
		// Holding the application context rather than an activity keeps a closed screen from being
		// held in memory; calling init again just reopens the same file.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return this;
	}

	private void save(String key, String value) {
		// apply writes to disk in the background, but a read right after sees the new value at
		// once.
		prefs.edit().putString(key, value).apply();
	}

	private void save(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * Nothing in the SDK sets a language yet, so this is English unless the game stored another.
	 */
	public String getCurrentLanguage() {
		return prefs.getString("language", "en");
	}

	public void saveAccessToken(String accessToken) {
		save(ACCESS_TOKEN, accessToken);
	}

	public String getAccessToken() {
		// The empty default matters: TordeRioWS.add sends access_token only when it is not empty,
		// so requests made before login or after clearLogin go without a token.
		return prefs.getString(ACCESS_TOKEN, "");
	}

	public void saveUserId(String userId) {
		save(USER_ID, userId);
	}

	public String getUserId() {
		return prefs.getString(USER_ID, "");
	}

	public void saveDisplayName(String displayName) {
		save(DISPLAY_NAME, displayName);
	}

	public String getDisplayName() {
		return prefs.getString(DISPLAY_NAME, "");
	}

	public void saveAvatar(String avatar) {
		save(AVATAR, avatar);
	}

	public String getAvatar() {
		return prefs.getString(AVATAR, "");
	}

	public void saveExpireDate(String expireDate) {
		save(EXPIRE_DATE, expireDate);
	}

	public void setLogin(boolean login) {
		save(LOGIN, login);
	}

	public void setQuick(boolean quick) {
		save(QUICK, quick);
	}

	/**
	 * Forgets the account: token, user id, name, avatar, expiry and both login flags.
	 */
	public void clearLogin() {
		// A single editor removes all seven keys in one apply, so no reader sees a half-cleared
		// session; keys outside this list, such as dev_id and game_id, are kept.
		prefs.edit().remove(ACCESS_TOKEN).remove(USER_ID).remove(DISPLAY_NAME).remove(AVATAR)
				.remove(EXPIRE_DATE).remove(LOGIN).remove(QUICK).apply();
	}

	public void saveDevId(String devId) {
		// Stored under a plain key that clearLogin does not remove, so it outlives logout.
		save("dev_id", devId);
	}

	public String getDevId() {
		return prefs.getString("dev_id", "");
	}

	public void saveRequireUpdatePassword(boolean requireUpdatePassword) {
		save("require_update_password", requireUpdatePassword);
	}

	public void saveEmailFromGameSDK(String email) {
		save("email_game_sdk", email);
	}

	public void saveTordeRioGameId(String gameId) {
		save("game_id", gameId);
	}

	public String getTordeRioGameId() {
		// Returns "" until ChatFragment stores the id from a successful game info reply.
		return prefs.getString("game_id", "");
	}

	public boolean isUseFrontCamera() {
		// Defaults to false, so the back camera is chosen until the player switches.
		return prefs.getBoolean("use_front_camera", false);
	}

	public void setUseFrontCamera(boolean useFrontCamera) {
		save("use_front_camera", useFrontCamera);
	}
}
