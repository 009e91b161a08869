package kr.co.selrifen.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import java.util.function.BooleanSupplier;

import kr.co.selrifen.hybrid.util.DataAsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/** Test helper: the stand-in portal, the app's start, and waiting on the app's worker threads. */
class Portal {

	static void start() throws Exception {
		PortalServer.start();
	}

	/** MainActivity as the launcher (or a link) starts it, once its start-up requests have answered. */
	static MainActivity launch(Intent intent) throws Exception {
		start();
		DataAsyncTask.update_data = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		until(() -> DataAsyncTask.update_data != null);
		return activity;
	}

	static MainActivity launch() throws Exception {
		return launch(null);
	}

	/** Names of the screens started since the last call, newest first. */
	static java.util.List<String> started(android.app.Activity activity) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			names.add(i.getComponent() == null ? String.valueOf(i.getData()) : i.getComponent().getShortClassName());
		}
		return names;
	}

	/** Presses a dialog button and lets its listener run. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays a page's script calling the JavaScript interface the app registered, as the WebView does. */
	static void callJs(android.webkit.WebView web, String name, String method, String argument) throws Exception {
		Object target = shadowOf(web).getJavascriptInterface(name);
		java.lang.reflect.Method m = target.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(target, argument);
	}

	/** Plays the WebView finishing a page (a real WebView also allows CookieSyncManager). */
	static void pageFinished(String url) {
		CookieSyncManager.createInstance(MainActivity.mContext);
		shadowOf(MainActivity.mWeb).getWebViewClient().onPageFinished(MainActivity.mWeb, url);
	}

	/** The shown alert whose title or message holds text, or null. */
	static AlertDialog alert(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && (String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains(text)
					|| String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))) return (AlertDialog) d;
		}
		return null;
	}

	/** Runs the main looper until the condition holds and no worker thread of the app is running (at most 20 s). */
	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() && appThreadsDone()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	private static boolean appThreadsDone() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) continue;
			// A thread the app has just started may not have reached its runnable yet.
			boolean starting = t.getKey().getName().startsWith("Thread-");
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith("kr.co.selrifen.hybrid") || e.getClassName().startsWith("com.alrelix")) return false;
				if (!e.getClassName().equals("java.lang.Thread")) starting = false;
			}
			if (starting) return false;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}
}
