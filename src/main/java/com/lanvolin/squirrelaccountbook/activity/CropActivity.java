/*
 * Does all its work in onCreate and shows nothing: it decodes the picture, crops it, writes the
 * file, sets the result and finishes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.utils.CompressBitmapHelper;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;

import java.io.File;

/**
 * Started by Utils.beginCrop. Cuts the largest centred square out of the picture in the "path"
 * extra, saves it under Constants.IMAGEPATH and returns RESULT_OK with the new file in "path".
 * A picture that cannot be decoded returns RESULT_CANCELED. It has no layout.
 */
public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap source = ImageUtils.getResizeBitmap(getIntent().getStringExtra("path"));
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The side is the shorter dimension and the offsets centre it. Example: a 400x300 bitmap
		// gives size 300, x offset 50 and y offset 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		// The millisecond timestamp gives each crop its own file name, so earlier crops are not
		// overwritten.
		File file = FileHelper.getCommonStorageFile(Constants.IMAGEPATH, "songshu",
				"Crop_" + System.currentTimeMillis() + ".jpg");
		CompressBitmapHelper.commonBitmapToFile(square, file);
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}
}
