/*
 * Reads the game's manifest meta-data, checks whether a package is installed, opens the TordeRio
 * site and keeps small text files on external storage. The file helpers share one path rule:
 * writeToFile, getStringFromFile and deleteStoreFile all address ROOT/<package>/<name> through
 * getStoreFile, while writeToOldFile writes into ROOT itself. Text is written and read as UTF-8.
 */
package com.torderio.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
	/**
	 * Meta-data keys of the game's manifest: the game's api key and the address of the TordeRio
	 * server, e.g. "http://127.0.0.1:8080".
	 */
	public static final String META_API_KEY = "com.torderio.android.ApiKey";
	public static final String META_SERVER_URL = "com.torderio.android.ServerUrl";
	public static final String TORDERIO_WEB = "https://torderio.example/";

	private static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
	}

	public static String getApiKey(Context context) throws PackageManager.NameNotFoundException {
		// Bundle.getString returns null when the manifest lacks this key; NameNotFoundException
		// comes only from looking up the game's own package.
		return getMetaData(context).getString(META_API_KEY);
	}

	public static String getServerUrl(Context context) throws PackageManager.NameNotFoundException {
		return getMetaData(context).getString(META_SERVER_URL);
	}

	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup throws matters; the returned info is not used.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void goToTordeRioWeb(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TORDERIO_WEB));
		// NEW_TASK lets startActivity work from a context that is not an activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The game's own files sit in a folder named after its package, e.g. ROOT/com.game/user.tordeRio.
	 */
	private static File getStoreFile(String packageName, String fileName) {
		// ROOT ends with a separator, so plain concatenation forms the folder path.
		return new File(StorageUtil.ROOT + packageName, fileName);
	}

	public static void writeToFile(String packageName, String content, String fileName) {
		write(getStoreFile(packageName, fileName), content);
	}

	public static void writeToOldFile(String content, String fileName) {
		// Writes beside the older SDK's shared session file, outside any package folder.
		write(new File(StorageUtil.ROOT, fileName), content);
	}

	private static void write(File file, String content) {
		// The folder is created first; without it FileOutputStream would throw because the parent
		// directory does not exist.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failed write is only printed, so callers get no sign that the file was not
			// written.
			e.printStackTrace();
		}
	}

	public static void deleteStoreFile(String packageName, String fileName) {
		// The boolean result is ignored, so deleting a file that does not exist does nothing.
		getStoreFile(packageName, fileName).delete();
	}

	public static String getStringFromFile(String packageName, String fileName) throws IOException {
		// A missing file surfaces as FileNotFoundException, an IOException, to the caller.
		return new String(readStream(new FileInputStream(getStoreFile(packageName, fileName))), "UTF-8");
	}

	/**
	 * All the stream's bytes; the stream is closed.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Each read returns at most 4096 bytes, so a 10000-byte file takes at least three
			// reads before -1 ends the loop.
			for (int read; (read = in.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			return out.toByteArray();
		} finally {
			// Closing in finally shuts the stream even when a read throws.
			in.close();
		}
	}
}
