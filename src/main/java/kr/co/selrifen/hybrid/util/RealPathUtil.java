/*
 * Turns a Uri into a file path. A file Uri gives its own path, and any other Uri is queried
 * through the content resolver for the MediaStore DATA column of the first row.
 */
package kr.co.selrifen.hybrid.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RealPathUtil {

	/**
	 * @return content Uri 뒤의 파일 경로, 찾지 못하면 null
	 */
	public static String getRealPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor or an empty result leaves path null.
		if (cursor != null) {
			if (cursor.moveToFirst()) path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}
}
