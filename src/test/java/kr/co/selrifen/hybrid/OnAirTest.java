/*
 * Robolectric tests of the on-air feature: the button that asks the portal for the current
 * broadcast, the automatic check at launch, the messages shown when nothing is scheduled or the
 * portal cannot be reached, and the player screen. Schedules are set through PortalServer.data
 * properties. restorePortal restarts the server after each test, since some tests stop it or
 * change its data.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import kr.co.selrifen.hybrid.util.DataManager;
import kr.co.selrifen.hybrid.util.t_onair_data;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Jobs 9 and 10: the on-air check and the player. */
@RunWith(RobolectricTestRunner.class)
public class OnAirTest {

	@After
	public void restorePortal() throws Exception {
		PortalServer.stop();
		PortalServer.start();
	}

	private static void schedule(String start, String end) {
		PortalServer.data.setProperty("onair.start", start);
		PortalServer.data.setProperty("onair.end", end);
	}

	/**
	 * Formats now plus the given minutes as yyyyMMddHHmm, the form of onair.start and onair.end;
	 * for example, -30 gives the minute half an hour ago. The long constant keeps the product out
	 * of int range.
	 */
	private static String inMinutes(int minutes) {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	@Test
	public void onAirButtonOpensThePlayerWithThePortalsBroadcast() throws Exception {
		MainActivity activity = Portal.launch();
		Portal.started(activity);
		activity.findViewById(R.id.onair).performClick();
		Portal.until(() -> true);
		// started lists the newest start first, so the player must be the last screen the click
		// opened.
		assertEquals(".VideoSample", Portal.started(activity).get(0));
		t_onair_data data = DataManager.getInstance().getCurrentOnairInfo();
		assertEquals("오늘의 라이브 특강", data.onAirTitle);
		assertEquals("rtsp://m.studyhub.example/live/ch1.sdp", data.onAirChannelUrl);
	}

	@Test
	public void atStartThePlayerOpensOnlyWhileLive() throws Exception {
		schedule(inMinutes(-30), inMinutes(30));
		MainActivity activity = Portal.launch();
		Portal.until(() -> true);
		assertTrue(Portal.started(activity).contains(".VideoSample"));
		// The remaining time runs to the end of the window 30 minutes ahead. The bounds leave room
		// for the minute truncation of the formatted times and for the time the test takes.
		long left = DataManager.getInstance().getCurrentOnairInfo().onTime_interval;
		assertTrue(left > 25 * 60000L && left <= 31 * 60000L);

		// A window that ended an hour ago must not open the player at launch.
		schedule(inMinutes(-90), inMinutes(-60));
		activity = Portal.launch();
		Portal.until(() -> true);
		assertFalse(Portal.started(activity).contains(".VideoSample"));
	}

	@Test
	public void otherCodeShowsItsMessageAndNoAnswerSaysSo() throws Exception {
		MainActivity activity = Portal.launch();
		// Without a channel URL, the portal's answer carries another result code, and the app
		// shows that answer's message as a toast.
		PortalServer.data.remove("onair.url");
		activity.findViewById(R.id.onair).performClick();
		Portal.until(() -> true);
		assertEquals("편성된 방송이 없습니다.", ShadowToast.getTextOfLatestToast());

		// With the server stopped there is no answer, and the app shows its own no-info toast.
		PortalServer.stop();
		activity.findViewById(R.id.onair).performClick();
		Portal.until(() -> true);
		assertEquals("onAir정보가 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerPlaysTheBroadcastAndClosesAtItsEnd() {
		t_onair_data data = new t_onair_data();
		data.onAirTitle = "라이브";
		data.onAirChannelUrl = "rtsp://m.studyhub.example/live/ch1.sdp";
		// 60000 ms makes the player finish one minute after creation: it is still open at 59 s and
		// finishing at 60 s.
		data.onTime_interval = 60000;
		DataManager.getInstance().setCurrentOnairInfo(data);
		ActivityController<VideoSample> player = Robolectric.buildActivity(VideoSample.class).setup();
		assertEquals("라이브", ((TextView) player.get().findViewById(R.id.top_menu)).getText().toString());
		VideoView video = (VideoView) player.get().findViewById(R.id.onair_View);
		assertEquals("rtsp://m.studyhub.example/live/ch1.sdp", shadowOf(video).getVideoURIString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(player.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.get().isFinishing());

		// After init the player finds no on-air info and finishes in onCreate.
		DataManager.getInstance().init();
		assertTrue(Robolectric.buildActivity(VideoSample.class).setup().get().isFinishing());
	}
}
