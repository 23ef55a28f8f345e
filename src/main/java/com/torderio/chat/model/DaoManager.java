package com.torderio.chat.model;

import android.content.Context;
import android.util.Base64;

import com.torderio.android.utility.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the one greenDAO database and the string and image store in the assets:
 * strings_xx.json (key to text, one file per language, English in strings_en.json) and
 * images/name (placeholder PNGs, handed out as base64).
 */
public class DaoManager {
    private static final String DB_NAME = "torderio-db";
    private static final String DEFAULT_LANGUAGE = "en";
    private static DaoManager defaultInstance;
    private Context context;
    private DaoSession daoSession;
    private Map<String, JSONObject> strings = new HashMap<>();
    private Map<String, String> images = new HashMap<>();

    /**
     * Keeps the application context. A new application context (a new process, or a new
     * Robolectric test) opens the database again.
     */
    public static synchronized DaoManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (defaultInstance == null || defaultInstance.context != appContext)
            defaultInstance = new DaoManager(appContext);
        return defaultInstance;
    }

    /**
     * The instance getInstance(Context) opened last (null before), for callers without a context,
     * such as a pager adapter built by a dialog that has opened it.
     */
    public static synchronized DaoManager getInstance() {
        return defaultInstance;
    }

    private DaoManager(Context context) {
        this.context = context;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public TopicEntityDao getTopicEntityDao() {
        return daoSession.getTopicEntityDao();
    }

    public MessageEntityDao getMessageEntityDao() {
        return daoSession.getMessageEntityDao();
    }

    public UserEntityDao getUserEntityDao() {
        return daoSession.getUserEntityDao();
    }

    public StickerPackDao getStickerPackDao() {
        return daoSession.getStickerPackDao();
    }

    public StickerDao getStickerDao() {
        return daoSession.getStickerDao();
    }

    /**
     * The text of key in the language's strings file. A null language, or one without a file,
     * reads the English file. An unknown key gives "".
     */
    public String getStringByKey(String key, String language) {
        JSONObject texts = language == null ? null : getStrings(language);
        if (texts == null)
            texts = getStrings(DEFAULT_LANGUAGE);
        return texts.optString(key);
    }

    /**
     * The base64 of the PNG images/name, or null when there is none.
     */
    public String getImageByName(String name) {
        if (!images.containsKey(name)) {
            String image = null;
            try {
                image = Base64.encodeToString(readAsset("images/" + name), Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }
            images.put(name, image);
        }
        return images.get(name);
    }

    /**
     * The parsed strings file of a language, or null when the assets hold none. Both are cached.
     */
    private JSONObject getStrings(String language) {
        if (!strings.containsKey(language)) {
            JSONObject texts = null;
            try {
                texts = new JSONObject(new String(readAsset("strings_" + language + ".json"), "UTF-8"));
            } catch (IOException | JSONException e) {
                // no file for this language
            }
            strings.put(language, texts);
        }
        return strings.get(language);
    }

    private byte[] readAsset(String path) throws IOException {
        return Util.readStream(context.getAssets().open(path));
    }
}
