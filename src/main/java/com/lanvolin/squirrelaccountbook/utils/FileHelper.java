/*
 * One static helper that picks external or internal app storage and makes sure the folder exists.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.io.File;

/**
 * Where the app keeps its own files.
 */
public class FileHelper {

	/**
	 * Returns the file name in the folder dir (e.g. Constants.IMAGEPATH) under the app's external
	 * files directory; without external storage, in the folder sub of the internal files
	 * directory. The folder is created; the file is not.
	 */
	public static File getCommonStorageFile(String dir, String sub, String name) {
		Context context = MeApplication.getApplication();
		// getExternalFilesDir returns null when shared storage is unavailable, which selects the
		// internal folder named by sub instead of dir.
		File root = context.getExternalFilesDir(null);
		File folder = root != null ? new File(root, dir) : new File(context.getFilesDir(), sub);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}
}
