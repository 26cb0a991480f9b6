package com.quaneria.snap4air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.TopUpServer;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server. It starts the
 * launcher activity that the manifest declares, lets the app go its own way and prints each
 * screen it reaches (activity name and visible texts) until a screen waits for the user.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Activity screen = launch();
		while (screen != null) {
			System.out.println(describe(screen));
			screen = follow(7000);
		}
	}

	/** Starts the stand-in server, gives this device its id and mounts its SD card. */
	public static void host() {
		TopUpServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		host();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, main).setup().get();
		settle();
		return screen;
	}

	/**
	 * Waits up to patience ms (longer while background work runs) for the app to start another
	 * screen, and opens it; null when the current screen waits for the user.
	 */
	public static Activity follow(long patience) throws Exception {
		long end = System.currentTimeMillis() + patience;
		while (true) {
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup().get();
				settle();
				return screen;
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Runs the main looper until the background tasks are done and their results shown, and the
	 * results start no further task.
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (pool.getCompletedTaskCount() < pool.getTaskCount()
				|| !shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The activity's name, its visible texts and the last toast. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView(), out);
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return out.toString();
	}

	static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
