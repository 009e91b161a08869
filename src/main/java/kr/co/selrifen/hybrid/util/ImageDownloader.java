/*
 * Starts a new thread for each call, opens the URL and decodes the stream into a Bitmap. It then
 * posts setImageBitmap through the view so the image is set on the view's thread.
 */
package kr.co.selrifen.hybrid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and sets it on the view.
 */
public class ImageDownloader {

	public void download(final String url, final ImageView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// If decodeStream cannot decode the stream, the bitmap is null and the view is
					// given null.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// A network or decode failure is only printed, and the view keeps whatever
					// image it had.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
