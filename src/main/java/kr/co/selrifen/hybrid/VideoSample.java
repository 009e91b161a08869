/*
 * Plays the current on-air broadcast in a VideoView with media controls, titled from the shared
 * on-air info. It schedules the screen to finish once that info's remaining interval in
 * milliseconds has passed. With no on-air info it finishes at once.
 */
package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import kr.co.selrifen.hybrid.util.DataManager;
import kr.co.selrifen.hybrid.util.t_onair_data;

/**
 * On-air player: plays the current broadcast and closes itself when a live broadcast ends.
 */
public class VideoSample extends Activity {

	/**
	 * Created with the activity on the main thread; onDestroy empties its queue so the delayed
	 * finish cannot run after the activity is gone.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		t_onair_data data = DataManager.getInstance().getCurrentOnairInfo();
		// Without on-air info there is nothing to play, and returning before setContentView keeps
		// the findViewById calls below from running.
		if (data == null) {
			finish();
			return;
		}
		setContentView(R.layout.act_onair);
		((TextView) findViewById(R.id.top_menu)).setText(data.onAirTitle);

		VideoView video = (VideoView) findViewById(R.id.onair_View);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(data.onAirChannelUrl));
		video.start();

		// 방송 종료 시각에 화면을 닫음
		if (data.onTime_interval > 0) {
			// Example: an interval of 60000 finishes the activity one minute after onCreate, while
			// zero or a negative interval leaves the player open.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, data.onTime_interval);
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, including the delayed finish.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
