package kr.co.selrifen.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import kr.co.selrifen.hybrid.util.DataAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start (README): MainActivity as the launcher starts it, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Portal.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Portal.until(() -> DataAsyncTask.update_data != null);
		Portal.pageFinished(MainActivity.mWeb.getUrl());
		Thread.sleep(5000);
		Portal.until(() -> true);
		System.out.println("WebView loaded: " + shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		System.out.println("user agent: " + MainActivity.mWeb.getSettings().getUserAgentString());
		System.out.println("settings: " + DataAsyncTask.data.getPopup_url().size() + " popups, update " + DataAsyncTask.update_data.getResult());
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) System.out.println("started: " + i);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage()
					: d instanceof PermissionPopup ? ((TextView) d.findViewById(R.id.tv_title)).getText().toString() : "";
			System.out.println("dialog: " + d.getClass().getSimpleName() + " " + text);
		}
	}
}
