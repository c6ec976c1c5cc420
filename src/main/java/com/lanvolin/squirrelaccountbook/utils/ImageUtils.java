/*
 * Shrinks by decoding with a power-of-two sample size and saves through FileHelper and
 * CompressBitmapHelper.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Shrinks pictures before upload.
 */
public class ImageUtils {
	/** 长边的最大像素 **/
	private static final int MAX_SIZE = 800;

	/**
	 * Decodes the file, subsampled by powers of two until both sides are at most MAX_SIZE.
	 * Returns null if the file cannot be decoded.
	 */
	public static Bitmap getResizeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the picture is never loaded at full size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For 3000x2000, sample 2 gives 1500x1000, still too large, and 4 gives 750x500 and stops;
		// an unreadable file leaves the sizes at -1, so sample stays 1.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as a new JPEG under Constants.IMAGEPATH and returns its absolute path.
	 */
	public static String saveImage(Bitmap bitmap) {
		// A timestamped name keeps each save from overwriting the previous one; songshu is the
		// internal folder used without external storage.
		File file = FileHelper.getCommonStorageFile(Constants.IMAGEPATH, "songshu",
				"Upload_" + System.currentTimeMillis() + ".jpg");
		CompressBitmapHelper.commonBitmapToFile(bitmap, file);
		return file.getAbsolutePath();
	}
}
