/*
 * Robolectric tests of the voice recorder act_recode, the upload dialog it opens, its info dialog
 * and the separate info screen. Recording is driven by button clicks and by advancing the main
 * looper in 100 ms ticks. record writes the file bytes itself after stopping, and the upload sizes
 * are checked against them. Uploads go to PortalServer, which keeps each upload's fields in
 * PortalServer.uploads, and restorePortal restarts it after each test because some tests stop it.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alrelix.recoder.RecodeFileUploadDialog;
import com.alrelix.recoder.RecodeInfoPopupDialog;
import com.alrelix.recoder.RecodeInfoPopupDialog2;
import com.alrelix.recoder.act_recode;

import kr.co.selrifen.hybrid.util.Preference;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/** Jobs 11, 12, 13 and 23: the recorder, its upload and its info screen. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/**
	 * The file the recorder records to; the tests write it, play it, upload it and check that it
	 * is deleted.
	 */
	private final File recording = new File(Environment.getExternalStorageDirectory(), "ebsi/ebs_recode.m4a");

	@After
	public void restorePortal() throws Exception {
		PortalServer.stop();
		PortalServer.start();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The recorder opened for user01 with a recording of about a second (the microphone's bytes written by the test). */
	private act_recode record(byte[] voice) throws Exception {
		// Granting both permissions first makes the record click start recording instead of asking
		// for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		act_recode recorder = Robolectric.buildActivity(act_recode.class, new Intent().putExtra("userId", "user01")).setup().get();
		// Eleven 100 ms ticks between the start and stop clicks make a recording of 1.1 s.
		recorder.findViewById(R.id.btn_recode).performClick();
		tick(11);
		recorder.findViewById(R.id.btn_recode).performClick();
		// Written after stopping so the file holds exactly these bytes; their count is what the
		// upload reports as size.
		Files.write(recording.toPath(), voice);
		return recorder;
	}

	/** Lets the recorder's 100 ms clock tick n times. */
	private static void tick(int n) {
		// Each idleFor runs the tasks due within one 100 ms step, one step per clock tick.
		for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void recodeButtonOpensRecorderWithTheIdThePageSends() throws Exception {
		MainActivity activity = Portal.launch();
		Portal.started(activity);
		// The recorder button first asks the page about its login through javascript:isLogined().
		// The page answers through sendID, and an empty id starts nothing.
		activity.findViewById(R.id.recode).performClick();
		assertEquals("javascript:isLogined()", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		Portal.callJs(MainActivity.mWeb, "AndroidApp", "sendID", "");
		assertTrue(Portal.started(activity).isEmpty());
		Portal.callJs(MainActivity.mWeb, "AndroidApp", "sendID", "user01");
		Intent recorder = shadowOf(activity).getNextStartedActivity();
		assertEquals(act_recode.class.getName(), recorder.getComponent().getClassName());
		assertEquals("user01", recorder.getStringExtra("userId"));
	}

	@Test
	public void recorderRecordsPlaysPausesAndAsksBeforeDeleting() throws Exception {
		act_recode recorder = record(new byte[2048]);
		// The 1.1 s recording shows as 00:01 together with the stopped state, and the limit shows
		// as 10:00.
		assertTrue(text(recorder, R.id.tvPlayStartPoint).startsWith("00:01 - 녹음중지"));
		assertEquals("10:00", text(recorder, R.id.tvPlayMaxPoint));
		assertTrue(recorder.findViewById(R.id.btn_play).isEnabled());

		// Registers a 5000 ms duration for the recording's path so the shadow MediaPlayer can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		View play = recorder.findViewById(R.id.btn_play);
		play.performClick();
		assertEquals(R.drawable.btn_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		// 21 ticks are 2.1 s of playback, shown as 00:02.
		tick(21);
		assertEquals("00:02 - 재생중", text(recorder, R.id.tvPlayStartPoint));
		// The play button toggles: the second click pauses at 00:02, and the third resumes with
		// the pause image.
		play.performClick();
		assertEquals("00:02 - 일시정지", text(recorder, R.id.tvPlayStartPoint));
		play.performClick();
		assertEquals(R.drawable.btn_pause, shadowOf(play.getBackground()).getCreatedFromResId());

		// Taken before closing so its state can be checked after the screen releases it.
		MediaPlayer player = ReflectionHelpers.getField(recorder, "mPlayer");
		recorder.findViewById(R.id.btn_close).performClick();
		// Close only asks first. The file stays until the positive button, which releases the
		// player to END, deletes the file and finishes the screen.
		assertTrue(recording.exists());
		Portal.press(Portal.alert("녹음된파일이 삭제되고"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(recording.exists());
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void recordingStopsAtTenMinutes() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		act_recode recorder = Robolectric.buildActivity(act_recode.class, new Intent().putExtra("userId", "user01")).setup().get();
		recorder.findViewById(R.id.btn_recode).performClick();
		// Recording uses a sampling rate of 44100 Hz.
		assertEquals(44100, shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mRecorder")).getAudioSamplingRate());
		// 6000 ticks are exactly ten minutes and bring no alert; the next tick passes the limit,
		// stops the recording with the alert and enables send.
		tick(6000);
		assertNull(Portal.alert("10분을 초과"));
		tick(1);
		assertNotNull(Portal.alert("10분을 초과"));
		assertTrue(recorder.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void infoDialogShowsUntilItsBoxIsCheckedAndMissingPermissionsAreExplained() throws Exception {
		act_recode recorder = Robolectric.buildActivity(act_recode.class, new Intent().putExtra("userId", "user01")).setup().get();
		// With the preference unset, the info dialog is the latest dialog right after creation.
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof RecodeInfoPopupDialog);
		((CheckBox) info.findViewById(R.id.cb_check)).setChecked(true);
		// Closing with the box checked stores the choice, so the next recorder shows no info
		// dialog.
		info.findViewById(R.id.btn_close).performClick();
		ShadowDialog.reset();
		Robolectric.buildActivity(act_recode.class, new Intent().putExtra("userId", "user01")).setup();
		assertFalse(ShadowDialog.getLatestDialog() instanceof RecodeInfoPopupDialog);

		// No permissions are granted here, so record asks for them. Denying both, with request
		// code 100, shows the alert naming storage and microphone.
		recorder.findViewById(R.id.btn_recode).performClick();
		String[] asked = shadowOf(recorder).getLastRequestedPermission().requestedPermissions;
		recorder.onRequestPermissionsResult(100, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertNotNull(Portal.alert("[저장],[마이크] 접근 권한이 필요합니다."));
		// A recorder opened without a userId extra finishes at once.
		assertTrue(Robolectric.buildActivity(act_recode.class).setup().get().isFinishing());
	}

	@Test
	public void sendUploadsTheRecordingAndClosesTheRecorder() throws Exception {
		// The server must be running for the upload page and the upload request.
		Portal.start();
		act_recode recorder = record("voice".getBytes());
		recorder.findViewById(R.id.btn_send).performClick();
		// Send hides the recorder controls and opens the upload dialog, whose WebView loads the
		// upload form page.
		assertEquals(View.GONE, recorder.findViewById(R.id.recode_control_layout).getVisibility());
		RecodeFileUploadDialog upload = (RecodeFileUploadDialog) ShadowDialog.getLatestDialog();
		assertEquals("http://m.lecture-app.example/appLec/mp3UpPageWrite.do", shadowOf(upload.web_WebView).getLastLoadedUrl());
		// The form hands over its fields as a URL whose query holds tl, sbjt_id and opn_yn,
		// URL-encoded. The upload then runs in the background, so until waits for the success
		// alert.
		Portal.callJs(upload.web_WebView, "AndroidApp", "sendData", "cnebsiapp://?tl=%EC%98%81%EC%96%B4&sbjt_id=S100&opn_yn=Y");
		Portal.until(() -> Portal.alert("파일이 등록되었습니다.") != null);
		// The last upload's fields hold user_id from the intent and the form's values decoded.
		// play_tm is 1, the 1.1 s recording in whole seconds, and size is 5, the five bytes of
		// voice.
		Map<String, String> sent = PortalServer.uploads.get(PortalServer.uploads.size() - 1);
		assertEquals("user01", sent.get("user_id"));
		assertEquals("영어", sent.get("tl"));
		assertEquals("S100", sent.get("sbjt_id"));
		assertEquals("1", sent.get("play_tm"));
		assertEquals("5", sent.get("size"));
		Portal.press(Portal.alert("파일이 등록되었습니다."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void uploadShowsThePortalsRefusalOrItsFailureAndCancelReturnsToControls() throws Exception {
		Portal.start();
		// An empty recording makes the portal refuse the upload, and its message appears as an
		// alert.
		act_recode recorder = record(new byte[0]);
		recorder.findViewById(R.id.btn_send).performClick();
		RecodeFileUploadDialog upload = (RecodeFileUploadDialog) ShadowDialog.getLatestDialog();
		Portal.callJs(upload.web_WebView, "AndroidApp", "sendData", "cnebsiapp://?tl=a&sbjt_id=S1&opn_yn=N");
		Portal.until(() -> Portal.alert("녹음 파일이 없습니다.") != null);
		Portal.press(Portal.alert("녹음 파일이 없습니다."), DialogInterface.BUTTON_POSITIVE);

		// With the server stopped, the upload fails and the app shows its own failure alert, while
		// the recorder stays open.
		PortalServer.stop();
		Portal.callJs(upload.web_WebView, "AndroidApp", "sendData", "cnebsiapp://?tl=a&sbjt_id=S1&opn_yn=N");
		Portal.until(() -> Portal.alert("파일등록에 실패하였습니다.") != null);
		assertFalse(recorder.isFinishing());

		// Cancel closes the upload dialog and shows the recorder controls again.
		upload.findViewById(R.id.btn_cancle).performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.recode_control_layout).getVisibility());
	}

	@Test
	public void speakingInfoScreenShowsTheInfoPage() {
		// The info screen loads the speaking info page. Checking its box and closing stores the
		// recorder-alert preference as true and finishes the screen.
		RecodeInfoPopupDialog2 screen = Robolectric.buildActivity(RecodeInfoPopupDialog2.class).setup().get();
		assertEquals("http://m.lecture-app.example/appLec/speachPopup.do", shadowOf(screen.m_WebView).getLastLoadedUrl());
		screen.cb_check.setChecked(true);
		screen.btn_close.performClick();
		assertTrue(screen.isFinishing());
		assertTrue(new Preference(screen).getRecoderAlertPopup());
	}
}
