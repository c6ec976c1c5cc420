/*
 * Compresses into memory first, so the file is opened and written only once with the final bytes.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes bitmaps as JPEG files of a bounded size.
 */
public class CompressBitmapHelper {
	/** 目标大小上限 **/
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Saves the bitmap as JPEG, lowering the quality from 90 in steps of 10 (down to 30) until
	 * it fits in MAX_BYTES. Write errors are only logged.
	 */
	public static void commonBitmapToFile(Bitmap bitmap, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// At most seven encodings, 90 down to 30; 350 KB at 90 and 190 KB at 80 writes quality 80,
		// and a result still above 200 KB at 30 is written as it is.
		while (baos.size() > MAX_BYTES && quality > 30) {
			quality -= 10;
			// reset empties the buffer so each pass holds only that quality's bytes.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
