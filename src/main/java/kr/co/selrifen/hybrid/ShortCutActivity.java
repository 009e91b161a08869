/*
 * Turns the link that opened this activity into a home-screen shortcut that reopens MainActivity
 * with the linked page. onResume calls add, which cuts the url, title and icon values out of the
 * intent's data string and passes them to AddFavorite. AddFavorite fetches the icon on a worker
 * thread, picks or rescales it, broadcasts the launcher's install-shortcut intent and finishes the
 * activity. The icon_url field is written by add and read by that thread, so add must run first.
 */
package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ShortCutActivity  extends Activity {

	MainActivity app;
	Intent intent;
	Context mContext;

	/**
	 * Set by add from the decoded icon= value; the worker thread rewrites it into an absolute
	 * address when it lacks an http or https scheme.
	 */
	String icon_url =null;

	String getIntent_url = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.short_cut);



        // The worker thread later reads this context to build both intents and send the broadcast.
        mContext = ShortCutActivity.this;

	}

	public void add(){
		try {

		Uri get_uri = getIntent().getData();
		if (get_uri != null){
		 String urlString = get_uri.toString();
		 // The data string must hold url=, &title= and &icon= in that order, and each value runs
		 // up to the next marker. For example "...url=a%2Fb&title=Home&icon=/i.png" gives "a/b",
		 // "Home" and "/i.png". A string shorter than the 18-character prefix, or one with a
		 // marker missing, throws, and the catch finishes the activity.
		 if (urlString.trim().substring(0, 18).equals("cnebsihybridapp://")) {
			 String add_url= java.net.URLDecoder.decode(urlString.substring( urlString.indexOf("url=") + 4, urlString.indexOf("&title=")));
			 String title = java.net.URLDecoder.decode(urlString.trim().substring(urlString.indexOf("title=") + 6, urlString.indexOf("&icon=")));
			 icon_url = java.net.URLDecoder.decode(urlString.trim().substring(urlString.indexOf("icon=") + 5));
			 AddFavorite(mContext.getPackageName(), add_url, title);

					}
			}

		} catch (Exception e) { finish(); }

	}

	public void AddFavorite(final String package_name, final String url, final String name) {
		// 아이콘을 내려받으므로 UI 스레드 밖에서 처리함
		new Thread(new Runnable() { public void run() {
		Uri uri = Uri.parse(url);

		 Bitmap bm = null;
			try {
				// A relative icon path gets a fixed host prepended so that URL can parse it.
				if (!icon_url.trim().startsWith("http://") && !icon_url.trim().startsWith("https://")) {
						icon_url = "http://m.learning.example"+icon_url;

				}


			} catch (Exception e) {}
		 	URL i_url;
			try {

				i_url = new URL(icon_url);

				URLConnection conn = i_url.openConnection();
				 conn.connect();
				 BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				 // On an IOException bm stays null, and the default launcher icon is chosen below.
				 bm = BitmapFactory.decodeStream(bis);
				 bis.close();
				 
			} catch (IOException e) {
				e.printStackTrace();
		 }
		  @SuppressWarnings("deprecation")
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext
		  (mContext, R.drawable.ic_launcher);

		  // The shortcut relaunches MainActivity with the page address as its data, and CLEAR_TOP
		  // reuses an instance already on the stack.
		  Intent shortcutintent = new Intent(mContext, MainActivity.class);

		  shortcutintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);

		  shortcutintent.setData(uri);

		  intent = new Intent();

		  intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);

		  intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);


			// A failed download, or an icon whose name ends in favicon.png, falls back to the
			// app's launcher icon resource.
			try {if(bm == null || icon_url.endsWith("favicon.png") || icon_url == null || icon_url.isEmpty()){
			    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconResource);
			}else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ||
			        Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    // outside 2.3.x - 4.0.x the downloaded bitmap is used as is
			    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
			}else{
			//안드로이드 버전에 따른 아이콘 비트맵 사이즈 설정
			Bitmap temp;
			int appIconSize;

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD ||
			        Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 ||
			        Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
			        Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    // 2.3.x, 4.0.x
			    appIconSize = (int) (48 * getResources().getDisplayMetrics().density);
			} else  {
			    appIconSize = (int) (64 * getResources().getDisplayMetrics().density);
			}

			//비트맵사이즈와 아이콘 사이즈가 일치하지도 않으면 비트맵 생성
			  if(bm.getWidth() != appIconSize || bm.getHeight() != appIconSize){
			    temp = Bitmap.createScaledBitmap(bm, appIconSize, appIconSize,true);
			  } else {
			    temp = bm;
			  }

		             intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,temp);
			}

			}catch (Exception e) {

			}

		  // The launcher receives this action and builds the shortcut from the name, intent and
		  // icon extras.
		  intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		  mContext.sendBroadcast(intent);

		  // finish is called from the worker thread after the broadcast is sent.
		  finish();
		}}).start();
	}
	@Override
    protected void onResume() {
        // Parsing starts on resume, not in onCreate, so it runs each time the activity comes to
        // the foreground.
        super.onResume();
        add();
	}
}
