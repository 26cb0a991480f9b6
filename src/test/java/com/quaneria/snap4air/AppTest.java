/*
 * Base class for the screen tests: each test gets the host set up and a crash catcher, and
 * afterwards the services are brought back up. Helpers open activities, type and click, then
 * settle the main looper and background tasks through Start.settle. Each helper therefore returns
 * only once the app is idle, so its toasts and started activities can be read.
 */
package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Toast text the app shows when a request fails while the services are down.
	 */
	static final String NETWORK_ISSUE = "Oh-oh! There seems some network issue, please try again.";

	/** What crashed a background thread, as it would crash the app on a device. */
	static Throwable crash;

	@Before
	public void host() {
		Start.host();
		crash = null;
		// Uncaught exceptions on background threads are stored instead of stopping the runner, and
		// are checked after the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}

	@After
	public void nothingCrashed() {
		// Services come back up before any failure is thrown, so the next test starts with them
		// up.
		down(false);
		if (crash != null) {
			throw new AssertionError("the app crashed", crash);
		}
	}

	/** Takes the stand-in's services down (connections drop, the SOAP service faults) or up. */
	static void down(boolean down) {
		// Switched through a JVM system property, so it reaches the server without a direct
		// reference.
		System.setProperty("standin.down", String.valueOf(down));
	}

	/** No log line holds a sign-in reply, which carries the transaction password and key. */
	static void assertNoLoginReplyLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// String.valueOf keeps a null message from throwing; any message naming
			// TransactionPassword fails the test.
			if (String.valueOf(item.msg).contains("TransactionPassword")) {
				throw new AssertionError("logged: " + item.tag + " " + item.msg);
			}
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// Clears activities queued by earlier steps so that next only sees the ones this screen
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Start.settle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(screen, new Intent(app(), screen));
	}

	/** The next screen the app opens, which must be of the given class. */
	static <T extends Activity> T next(Class<T> screen) throws Exception {
		Activity next = Start.follow(8000);
		// The latest toast goes into the failure message and often explains why no screen opened.
		assertNotNull("no screen opened after " + toast(), next);
		assertEquals(screen, next.getClass());
		return screen.cast(next);
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		// The field is focused and set as the shadow's current focus before the text goes in, as
		// after a tap.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		Start.settle();
	}

	static void click(Dialog dialog, int id) throws Exception {
		dialog.findViewById(id).performClick();
		Start.settle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no active network, NetworkUtil reports not connected.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Chooses an item of the screen's popup menu. */
	static void menu(Activity screen, int menu, int item) throws Exception {
		// The screen must implement OnMenuItemClickListener; a menu anchored on R.id.action is
		// inflated only to find the item, which is handed straight to the screen's listener
		// without the menu being shown.
		PopupMenu popup = new PopupMenu(screen, screen.findViewById(R.id.action));
		popup.inflate(menu);
		((PopupMenu.OnMenuItemClickListener) screen).onMenuItemClick(popup.getMenu().findItem(item));
		Start.settle();
	}

	static Login login(String user, String password) throws Exception {
		Login login = open(Login.class);
		type(login, R.id.et_username, user);
		type(login, R.id.et_pass, password);
		click(login, R.id.btn_submit);
		return login;
	}

	static UserProfileProductDetail signIn() throws Exception {
		login("demo", "demo1234");
		return next(UserProfileProductDetail.class);
	}

	/** Clicks the buy button of a product row and returns the confirm dialog. */
	static Dialog buy(UserProfileProductDetail profile, int row) throws Exception {
		ListView list = (ListView) profile.findViewById(R.id.product_list);
		// Builds a fresh view for the row from the adapter and clicks its buy button.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_recharge).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static PinCard buyPin() throws Exception {
		// Buys the first product row and confirms with yes.
		click(buy(signIn(), 0), R.id.yes);
		return next(PinCard.class);
	}
}
