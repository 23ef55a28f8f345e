package com.torderio.android.utility;

import android.os.Environment;

/**
 * Where the SDK keeps its files on external storage.
 */
public class StorageUtil {
	public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TordeRio/";
	/**
	 * A String.format pattern taking the package name; it ends with a separator, so a file name can be
	 * appended directly.
	 */
	public static final String LOCAL_PHOTO_DIRECTORY = ROOT + "%s/photos/";
	/**
	 * Session file of the older SDK, shared by every game, so it sits in ROOT itself.
	 */
	public static final String OLD_SDK_SESSION_FILE = "session.appota";
}
