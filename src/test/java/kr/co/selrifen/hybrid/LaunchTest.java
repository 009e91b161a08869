/*
 * Robolectric tests of MainActivity's start: what a launcher start loads and shows, the one-time
 * permission notice, the splash screen's popup decision, both update notices and links opened into
 * the app. Each test launches through Portal, which waits until the settings request has filled
 * DataAsyncTask.update_data, so the parsed settings can be checked right after launch. Dialogs are
 * found through ShadowDialog, by class or by text in their title or message.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.NowDay;
import kr.co.selrifen.hybrid.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2, 4, 5 and 21: the start, the splash, the update notices and deep links. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchLoadsHomeStartsSplashAndFetchesSettings() throws Exception {
		MainActivity activity = Portal.launch();
		assertEquals("http://m.studyhub.example/index.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		assertTrue(MainActivity.mWeb.getSettings().getUserAgentString().endsWith(" ebsiHybrid/10"));
		// Portal.started also drains the started intents, so later calls see only newer starts.
		assertTrue(Portal.started(activity).contains(".Intro"));
		assertEquals(View.GONE, MainActivity.mBottomView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scroll_top).getVisibility());
		// These values come from the settings XML that PortalServer serves, so they change with
		// its data.
		assertEquals(2, DataAsyncTask.data.getPopup_url().size());
		assertEquals("true", DataAsyncTask.update_data.getResult());
	}

	@Test
	public void permissionNoticeIsShownUntilItsOkIsPressed() throws Exception {
		Portal.launch();
		Dialog notice = findPermissionPopup();
		assertNotNull(notice);
		// Pressing OK dismisses the notice; the second launch in this test must not show it again.
		notice.findViewById(R.id.ok_btn).performClick();
		assertFalse(notice.isShowing());
		// Empties the shown-dialog list so only dialogs from the second launch are searched.
		ShadowDialog.reset();
		Portal.launch();
		assertNull(findPermissionPopup());
	}

	private static Dialog findPermissionPopup() {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PermissionPopup) return d;
		return null;
	}

	@Test
	public void splashOpensPopupsUnlessHiddenTodayAndFinishes() throws Exception {
		// The launch fetches the popup settings that the splash reads.
		Portal.started(Portal.launch());
		ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
		// Two seconds of main-looper time let the splash's delayed step run. With popups listed
		// and no hide-for-today date, the splash starts PopUp and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(PopUp.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.get().isFinishing());

		// Storing today's date under the key today hides the popups for the day, so the next
		// splash finishes without starting anything.
		new Preference(intro.get()).String_type("today", new NowDay().now_day());
		ActivityController<Intro> hidden = Robolectric.buildActivity(Intro.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(hidden.get()).getNextStartedActivity());
		assertTrue(hidden.get().isFinishing());
	}

	@Test
	public void updateNoticeOnFirstPageOpensReturnUrl() throws Exception {
		MainActivity activity = Portal.launch();
		// Removes the launch's intents so the next started activity is the one the notice's button
		// opens.
		shadowOf(activity).clearNextStartedActivities();
		// Playing the first page finishing brings up the update notice; idle then runs whatever
		// was posted to the main looper.
		Portal.pageFinished("http://m.studyhub.example/index.do");
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the notice's return URL as a view intent.
		Portal.press(Portal.alert("새 버전이 나왔습니다"), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://m.studyhub.example/app/update.do"), view.getData());
	}

	@Test
	public void newerStoreVersionAsksToUpdateAndClosesTheApp() throws Exception {
		MainActivity activity = Portal.launch();
		// until runs the main looper and waits for the app's threads until the store-version alert
		// is showing.
		Portal.until(() -> Portal.alert("업데이트 알림") != null);
		shadowOf(activity).clearNextStartedActivities();
		// The positive button opens the store page for the app's package and finishes the
		// activity.
		Portal.press(Portal.alert("업데이트 알림"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=kr.co.selrifen.hybrid"),
				shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deepLinkLoadsItsUrlWithoutSplash() throws Exception {
		// A view intent carrying a portal URL loads that URL instead of the home page, shows the
		// bottom bar and skips the splash.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.studyhub.example/bbs/list.do"));
		MainActivity activity = Portal.launch(link);
		assertEquals("http://m.studyhub.example/bbs/list.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		assertEquals(View.VISIBLE, MainActivity.mBottomView.getVisibility());
		assertFalse(Portal.started(activity).contains(".Intro"));
		// onNewIntent follows a second portal link, while a link to another host is ignored and
		// the previous URL stays loaded.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.studyhub.example/bbs/view.do")));
		assertEquals("http://m.studyhub.example/bbs/view.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/page.html")));
		assertEquals("http://m.studyhub.example/bbs/view.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
	}
}
