/*
 * Robolectric tests of the PopUp carousel after a launch has parsed settings with two popups. They
 * cover image loading, clicks that open a target in the main WebView, paging that wraps around,
 * the landscape tablet image and the hide-for-today box.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.selrifen.hybrid.util.NowDay;
import kr.co.selrifen.hybrid.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portal.PortalServer;

/** Job 3: the popup carousel. */
@RunWith(RobolectricTestRunner.class)
public class PopUpTest {

	private static PopUp open() throws Exception {
		Portal.launch();
		return Robolectric.buildActivity(PopUp.class).setup().get();
	}

	@Test
	public void carouselShowsPopupsAndOpensTargetInMainWebView() throws Exception {
		PopUp popup = open();
		ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
		assertEquals(2, ((LinearLayout) popup.findViewById(R.id.page_mark)).getChildCount());
		// With two popups, adapter position 2 shows the first popup and position 3 the second;
		// positions 1 and 4 are the ends that wrap, as the paging test traces.
		ImageView first = (ImageView) pager.getAdapter().instantiateItem(pager, 2);
		// The image arrives from a download thread, so until waits for the drawable and for the
		// app's threads to end.
		Portal.until(() -> first.getDrawable() != null);
		assertTrue(PortalServer.requests.contains("m.studyhub.example/images/popup1.png"));
		// A popup with a target loads it in MainActivity's WebView and closes the carousel.
		first.performClick();
		assertEquals("http://m.studyhub.example/event/1.do", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void popupWithoutTargetStaysOpenAndCloseButtonCloses() throws Exception {
		PopUp popup = open();
		// Position 3 is the second popup, which has no target, so clicking it leaves the carousel
		// open.
		ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
		((ImageView) pager.getAdapter().instantiateItem(pager, 3)).performClick();
		assertEquals(false, popup.isFinishing());
		popup.findViewById(R.id.popup_close).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void twoPopupsPageRoundBothWays() throws Exception {
		PopUp popup = open();
		ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) popup.findViewById(R.id.page_mark);
		// Stepping from 3 to 4 goes past the last popup and wraps to position 2 with the first dot
		// selected; stepping to 1 wraps to 3 with the second dot selected.
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(4, false);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.page_select, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(1, false);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.page_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/**
	 * The xlarge-land qualifier makes the screen large and landscape, so the carousel requests the
	 * tablet landscape image and sets status to landscape.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInLandscapeGetsLandscapeTabImage() throws Exception {
		Portal.launch();
		// Clearing the list ensures that the requested image was asked for by this carousel and
		// not by the launch.
		PortalServer.requests.clear();
		Robolectric.buildActivity(PopUp.class).setup();
		Portal.until(() -> PortalServer.requests.contains("m.studyhub.example/images/popup1_tab_land.png"));
		assertEquals("landscape", PopUp.status);
	}

	@Test
	public void hideTodayBoxStoresTheDate() throws Exception {
		PopUp popup = open();
		CheckBox box = (CheckBox) popup.findViewById(R.id.popup_chk);
		// Checking the box stores today's date under the key today, and unchecking it removes the
		// date again.
		box.performClick();
		Preference pref = new Preference(popup);
		assertEquals(new NowDay().now_day(), pref.get_String_type("today", null));
		box.performClick();
		assertNull(pref.get_String_type("today", null));
	}
}
