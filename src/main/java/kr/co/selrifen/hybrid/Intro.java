package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.NowDay;
import kr.co.selrifen.hybrid.util.Preference;

/**
 * Splash screen. After 2000 ms it may open PopUp, and it always finishes itself, even when the
 * check throws.
 */
public class Intro extends Activity {

	private Intent intent = null;
	private Context mContext = null;
	private Preference pref = null;
	private NowDay nowday = null;
	String save_nowday = null;

	/** 스플레쉬 이미지뷰. */
	private ImageView splash_img = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		mContext = this;
		pref = new Preference(this);
		nowday = new NowDay();
		save_nowday = pref.get_String_type(Preference.TODAY, "");

		splash_img = (ImageView) findViewById(R.id.splash_img);

		Handler mHandler = new Handler();

		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					// PopUp opens only when network_info is not "OUTNETWORK", there is at least
					// one popup image, and the saved TODAY value differs from today's date. If
					// the user chose to hide popups today, they stay hidden until the date
					// changes.
					if (!MainActivity.network_info.equals("OUTNETWORK")) {
						if (DataAsyncTask.data.getPopup_url().size() > 0) {
							if (save_nowday == null) {
								intent = new Intent(getApplicationContext(),
										PopUp.class);
								startActivity(intent);
							} else if (!save_nowday.equals(nowday.now_day())) {
								intent = new Intent(getApplicationContext(),
										PopUp.class);
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {

				}
				finish();
			}
		}, 2000);
	}
}
