/*
 * Stand-in for the third-party crop library (com.droid4you.util.cropimage), which no registry
 * serves: crops the picture at "image-path" to its centred square and writes it back there in
 * "outputFormat".
 */
package com.droid4you.util.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		String format = getIntent().getStringExtra("outputFormat");
		try {
			Bitmap source = BitmapFactory.decodeFile(path);
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
			FileOutputStream out = new FileOutputStream(path);
			square.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 100, out);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
