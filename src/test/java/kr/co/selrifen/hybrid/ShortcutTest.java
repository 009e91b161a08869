/*
 * Tests home-screen shortcuts by watching the broadcasts Robolectric records for the launcher's
 * INSTALL_SHORTCUT action. A shortcut is asked for in three ways: the favorite button after a page
 * has loaded, custom-scheme links passed to the WebView client, and an outside VIEW intent that
 * opens ShortCutActivity. Each test then checks the shortcut's name and the page its intent opens.
 * It also checks that PortalServer's request log shows the icon was fetched.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Jobs 7 and 8: shortcuts on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/**
	 * Scans from the newest broadcast backwards so the latest install wins. It returns null when
	 * none was sent, which is how a test sees that an action added nothing.
	 */
	private static Intent lastShortcut() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(i).getAction())) return sent.get(i);
		}
		return null;
	}

	@Test
	public void favoriteButtonAddsShortcutWithThePagesIcon() throws Exception {
		MainActivity activity = Portal.launch();
		activity.findViewById(R.id.favorite).performClick();
		// Before any page has started loading, the button only raises this alert and no shortcut
		// is broadcast.
		assertNotNull(Portal.alert("페이지 로딩중입니다."));
		assertNull(lastShortcut());

		String url = "http://m.studyhub.example/bbs/list.do";
		MainActivity.mWeb.loadUrl(url);
		// The shadow WebView fires no client callbacks by itself, so onPageStarted and
		// pageFinished are called by hand to put the activity in its loaded state.
		shadowOf(MainActivity.mWeb).getWebViewClient().onPageStarted(MainActivity.mWeb, url, null);
		Portal.until(() -> true);
		Portal.pageFinished(url);
		activity.findViewById(R.id.favorite).performClick();
		Portal.until(() -> lastShortcut() != null);
		Intent shortcut = lastShortcut();
		assertEquals(MainActivity.mWeb.getTitle(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Uri.parse(url), opens.getData());
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		// The icon path comes from the page path: bbs/list.do is expected to fetch
		// icon_bbs_list_do.png, with slash and dot turned into underscores.
		assertTrue(PortalServer.requests.contains("m.studyhub.example/images/icon_bbs_list_do.png"));
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void pageLinksAddShortcuts() throws Exception {
		Portal.launch();
		WebViewClient client = shadowOf(MainActivity.mWeb).getWebViewClient();
		// The url, title and icon parameters are percent-encoded, and the checks below expect them
		// decoded in the shortcut.
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsihybridapp://?url=http%3A%2F%2Fm.studyhub.example%2Fbbs%2Fview.do"
				+ "&title=%EA%B3%B5%EC%A7%80&icon=http%3A%2F%2Fm.studyhub.example%2Fimages%2Fnotice.png");
		Portal.until(() -> lastShortcut() != null);
		Intent shortcut = lastShortcut();
		assertEquals("공지", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(Uri.parse("http://m.studyhub.example/bbs/view.do"), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
		assertTrue(PortalServer.requests.contains("m.studyhub.example/images/notice.png"));

		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsiapp://?type=favorites");
		// With an empty history the favorites link broadcasts nothing, so the latest shortcut is
		// still the one from the link above.
		assertSame(shortcut, lastShortcut());
		for (String page : new String[] { "/index.do", "/bbs/list.do", "/bbs/view.do" }) {
			shadowOf(MainActivity.mWeb).pushEntryToHistory("http://m.studyhub.example" + page);
		}
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsiapp://?type=favorites");
		Portal.until(() -> lastShortcut() != shortcut);
		// With three history entries, the favorites link is expected to bookmark the first entry,
		// index.do, not the current view.do.
		assertEquals(Uri.parse("http://m.studyhub.example/index.do"),
				((Intent) lastShortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
	}

	@Test
	public void shortcutLinkFromOutsideAddsShortcutAndCloses() throws Exception {
		Portal.start();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cnebsihybridapp://?url=http%3A%2F%2Fm.studyhub.example%2Fbbs%2Flist.do"
				+ "&title=%EA%B2%8C%EC%8B%9C%ED%8C%90&icon=/images/board.png"));
		ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class, link).setup().get();
		Portal.until(() -> lastShortcut() != null);
		Intent shortcut = lastShortcut();
		assertEquals("게시판", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(Uri.parse("http://m.studyhub.example/bbs/list.do"), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
		// The icon is a relative path here, and it is fetched from m.learning.example, not from
		// the host of the url parameter. So relative icons resolve against that host.
		assertTrue(PortalServer.requests.contains("m.learning.example/images/board.png"));
		// The activity closes itself once the shortcut is sent.
		assertTrue(activity.isFinishing());
	}
}
