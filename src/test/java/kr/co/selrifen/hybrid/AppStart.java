/*
 * Robolectric run that launches MainActivity against PortalServer, plays the first page finishing
 * and waits for the app's worker threads. It then prints what a person would check by eye: the
 * loaded URL, the user agent, the parsed settings, the on-air state, the store and installed
 * versions, the started screens and the shown dialogs. It asserts nothing, so it fails only on an
 * exception or a timed-out wait.
 */
package kr.co.selrifen.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start (README): MainActivity as the launcher starts it, against the stand-in portal; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Portal.launch();
		Portal.pageFinished(MainActivity.mWeb.getUrl());
		// With an always-true condition, until waits only for the app's worker threads to end and
		// the main looper to drain.
		Portal.until(() -> true);
		System.out.println("WebView loaded: " + shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		System.out.println("user agent: " + MainActivity.mWeb.getSettings().getUserAgentString());
		System.out.println("settings: " + DataAsyncTask.data.getPopup_url().size() + " popups, update " + DataAsyncTask.update_data.getResult());
		System.out.println("on-air: " + (DataManager.getInstance().getCurrentOnairInfo() == null ? "not live" : DataManager.getInstance().getCurrentOnairInfo().onAirTitle));
		System.out.println("store version: " + activity.str_VerStore + ", installed " + activity.str_VerDevice);
		// started drains the intents as it reads them, so this lists every screen started since
		// launch.
		System.out.println("screens started: " + Portal.started(activity));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Alerts report their title and message; any other dialog is read through its tv_title
			// TextView.
			String text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage()
					: ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
			System.out.println("dialog: " + d.getClass().getSimpleName() + ": " + text);
		}
	}
}
