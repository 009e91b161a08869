/*
 * Stand-in for the file helpers of the third-party crop library (com.droid4you.util.cropimage),
 * which no registry serves.
 */
package com.droid4you.util.cropimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	/** The file behind a file:// or content:// Uri; a content stream is copied to the cache. */
	public static File getImageFile(Context context, Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) return new File(uri.getPath());
		try {
			File file = File.createTempFile("album_", ".img", context.getCacheDir());
			copy(activity.getContentResolver().openInputStream(uri), new FileOutputStream(file));
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	public static void copyFile(File src, File dest) {
		try {
			copy(new FileInputStream(src), new FileOutputStream(dest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		in.close();
		out.close();
	}

	/** The picture at path, scaled down so that its longer side is at most max. */
	public static Bitmap GetBitmap(String path, int max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return null;
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= max) return bitmap;
		float ratio = (float) max / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
	}
}
