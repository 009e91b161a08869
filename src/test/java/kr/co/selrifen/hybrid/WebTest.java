/*
 * Tests MainActivity's WebView behaviour through Robolectric shadows: the bottom bar and its
 * auto-hide timer, the way the WebView client routes links, downloads, the back key, chrome
 * callbacks for fullscreen video, new windows and progress, and the error page. The tests reach
 * the activity through static fields such as mWeb, mBottomView and mCustomView, so a value set in
 * one test can still be there in the next. From the expected lists, each Portal.started call
 * returns only the launches since the call before, newest first. That is why the link test calls
 * it once before sending links.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 17, 18, 19, 20 and 22: the bottom bar, links, downloads, back key, chrome callbacks, errors. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@After
	public void leaveFullscreen() {
		// mCustomView is static, so fullscreen left open by one test would otherwise carry into
		// the next.
		MainActivity.mCustomView = null;
	}

	@Test
	public void bottomBarButtonsNavigateAndBarHidesSixSecondsAfterTouch() throws Exception {
		MainActivity activity = Portal.launch();
		WebView web = MainActivity.mWeb;
		shadowOf(web).pushEntryToHistory("http://m.studyhub.example/index.do");
		shadowOf(web).pushEntryToHistory("http://m.studyhub.example/bbs/list.do");
		// Two history entries let back, forward and reload each be counted exactly once.
		activity.findViewById(R.id.before).performClick();
		activity.findViewById(R.id.after).performClick();
		activity.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		web.loadUrl("http://m.studyhub.example/bbs/view.do");
		activity.findViewById(R.id.home).performClick();
		// Home loads the site's index page whatever page is showing.
		assertEquals("http://m.studyhub.example/index.do", shadowOf(web).getLastLoadedUrl());
		web.scrollTo(0, 500);
		activity.findViewById(R.id.scroll_top).performClick();
		// The scroll-to-top button takes the scroll from 500 back to 0.
		assertEquals(0, web.getScrollY());

		// A touch down shows the bar, and the hide timer runs from touch up. At 5900 ms the bar is
		// still visible and at 6100 ms it is gone, so the delay falls between the two.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, MainActivity.mBottomView.getVisibility());
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertEquals(View.VISIBLE, MainActivity.mBottomView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, MainActivity.mBottomView.getVisibility());
	}

	@Test
	public void linksToOtherAppsOpenTheAppOrItsStorePage() throws Exception {
		MainActivity activity = Portal.launch();
		Portal.started(activity);
		WebViewClient client = shadowOf(MainActivity.mWeb).getWebViewClient();
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "intent:kakaolink://send?msg=1#Intent;scheme=kakaolink;package=com.kakao.talk;end");
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "market://details?id=com.example.app");
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "rtsp://m.studyhub.example/live/ch1.sdp");
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "intent://viewer?doc=1#Intent;package=com.example.viewer;end");
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsiapp://lecture?id=3");
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsihybridapp://?type=mp4&path=http://m.studyhub.example/vod/a.mp4");
		List<String> started = Portal.started(activity);
		assertEquals(Arrays.asList("http://m.studyhub.example/vod/a.mp4", "market://details?id=com.alrelix.android.ebs",
				"market://details?id=com.example.viewer", "rtsp://m.studyhub.example/live/ch1.sdp",
				"market://details?id=com.example.app", "kakaolink://send?msg=1"), started);

		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsihybridapp://?copy_url=http://m.studyhub.example/bbs/view.do");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://m.studyhub.example/bbs/view.do", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// copy_url puts the URL on the clipboard and shows a toast. It starts no activity, as the
		// check at the end shows.
		assertEquals("URL이 복사되었습니다.", ShadowToast.getTextOfLatestToast());

		client.shouldOverrideUrlLoading(MainActivity.mWeb, "http://m.studyhub.example/bbs/list.do");
		assertEquals("http://m.studyhub.example/bbs/list.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "https://other.example/page.html");
		// A link on the portal's host loads in the WebView. A link to another host is handed to an
		// outside activity, and the WebView keeps its last URL.
		assertEquals("http://m.studyhub.example/bbs/list.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		assertEquals(Arrays.asList("https://other.example/page.html"), Portal.started(activity));
	}

	@Test
	public void downloadIsQueuedAndItsCompletionShown() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity activity = Portal.launch();
		shadowOf(MainActivity.mWeb).getDownloadListener().onDownloadStart("http://m.studyhub.example/files/notes.pdf",
				"agent", "attachment", "application/pdf", 10);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// One download request is queued for the one onDownloadStart call.
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals("다운로드가 시작되었습니다.", ShadowToast.getTextOfLatestToast());
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The completion broadcast is handled on the main looper, so the looper is idled before
		// the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("파일 다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyLeavesVideoThenGoesBackThenAsksToExit() throws Exception {
		MainActivity activity = Portal.launch();
		WebChromeClient chrome = shadowOf(MainActivity.mWeb).getWebChromeClient();
		chrome.onShowCustomView(new View(activity), () -> { });
		// Back is handled in order: fullscreen video first, then WebView history, and only with no
		// history an exit prompt.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNull(MainActivity.mCustomView);
		shadowOf(MainActivity.mWeb).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(MainActivity.mWeb).getGoBackInvocations());
		shadowOf(MainActivity.mWeb).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNotNull(Portal.alert("프로그램을 종료하시겠습니까?"));
	}

	@Test
	public void fullscreenVideoNewWindowAndProgress() throws Exception {
		MainActivity activity = Portal.launch();
		WebChromeClient chrome = shadowOf(MainActivity.mWeb).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = { false };
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		// The video view becomes mTargetView's first child while the WebView is hidden. Hiding
		// undoes both and runs the callback given at show time.
		assertSame(video, MainActivity.mTargetView.getChildAt(0));
		assertEquals(View.GONE, MainActivity.mWeb.getVisibility());
		chrome.onHideCustomView();
		assertEquals(0, MainActivity.mTargetView.getChildCount());
		assertEquals(View.VISIBLE, MainActivity.mWeb.getVisibility());
		assertTrue(hidden[0]);

		WebView.WebViewTransport transport = MainActivity.mWeb.new WebViewTransport();
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		// The chrome client takes the request and fills the transport with a new WebView. A link
		// followed in that window is loaded in the main WebView instead.
		assertTrue(chrome.onCreateWindow(MainActivity.mWeb, false, true, message));
		WebView window = transport.getWebView();
		assertNotSame(MainActivity.mWeb, window);
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://m.studyhub.example/bbs/list.do");
		assertEquals("http://m.studyhub.example/bbs/list.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());

		chrome.onProgressChanged(MainActivity.mWeb, 40);
		// Progress is copied to the horizontal bar unchanged: 40 in, 40 shown.
		assertEquals(40, MainActivity.m_progress_horizontal.getProgress());
	}

	@Test
	public void connectionErrorShowsTheErrorPage() throws Exception {
		Portal.launch();
		shadowOf(MainActivity.mWeb).getWebViewClient().onReceivedError(MainActivity.mWeb, WebViewClient.ERROR_HOST_LOOKUP,
				"lookup", "http://m.studyhub.example/index.do");
		// A host lookup failure replaces the page with a bundled asset, and the next check makes
		// sure that asset exists.
		assertEquals("file:///android_asset/connection_error.html", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		assertNotNull(MainActivity.mContext.getAssets().open("connection_error.html"));
	}
}
