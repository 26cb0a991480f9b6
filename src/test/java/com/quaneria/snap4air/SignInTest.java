package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quaneria.snap4air.carosel.ViewPagerStyle1Activity;
import com.quaneria.snap4air.service.SessionManager;

import org.junit.Test;

public class SignInTest extends AppTest {

	@Test
	public void firstRunShowsSplashThenCarouselThenLogin() throws Exception {
		Activity splash = Start.launch();
		assertEquals(SplashScreen.class, splash.getClass());
		assertEquals("  MobiFin ", text(splash, R.id.powered2));
		ViewPagerStyle1Activity carousel = next(ViewPagerStyle1Activity.class);
		click(carousel, R.id.btn_login);
		next(Login.class);
	}

	@Test
	public void launchWithStoredSessionSignsInAgain() throws Exception {
		new SessionManager(app()).createUSERLoginSession("demo", "demo1234");
		Start.launch();
		assertEquals("1001", next(UserProfileProductDetail.class).getIntent().getStringExtra("LoginId"));
	}

	@Test
	public void launchWithStoredSessionOfflineOpensLogin() throws Exception {
		new SessionManager(app()).createUSERLoginSession("demo", "demo1234");
		offline();
		Start.launch();
		assertEquals("No Internet Connection", toast());
		next(Login.class);
	}

	@Test
	public void busyLaunchSignsInSilentlyAndKeepsTheSession() throws Exception {
		SessionManager session = new SessionManager(app());
		session.createUSERLoginSession("demo", "demo1234");
		System.setProperty("standin.busy", "1");
		Start.launch();
		next(Login.class);
		next(UserProfileProductDetail.class);
		assertEquals("demo", session.getUsername());
		assertEquals("demo1234", session.getUserPassword());
	}

	@Test
	public void signInOpensProfileWithKeys() throws Exception {
		UserProfileProductDetail profile = signIn();
		assertEquals("1001", profile.getIntent().getStringExtra("LoginId"));
		assertEquals(32, profile.getIntent().getStringExtra("PublicKey").length());
	}

	@Test
	public void signedInSessionSignsInSilently() throws Exception {
		new SessionManager(app()).createUSERLoginSession("demo", "demo1234");
		open(Login.class);
		next(UserProfileProductDetail.class);
	}

	@Test
	public void refusedSignInShowsTheServersDescription() throws Exception {
		login("demo", "not-my-password");
		assertEquals("Wrong password", toast());
		assertNull(Start.follow(0));
	}

	@Test
	public void loginChecksItsFieldsAndTheNetwork() throws Exception {
		login("", "demo1234");
		assertEquals("Please enter your Username", toast());
		login("demo", "  ");
		assertEquals("Please enter your Password", toast());
		offline();
		login("demo", "demo1234");
		assertEquals("No Internet Connection", toast());
		assertNull(Start.follow(0));
	}

	@Test
	public void serviceDownFailsSignInWithAMessageAndSilentSignInQuietly() throws Exception {
		down(true);
		login("demo", "demo1234");
		assertEquals(NETWORK_ISSUE, toast());
		assertNull(Start.follow(0));
		open(Login.class);
		assertNull(Start.follow(0));
	}

	@Test
	public void busyReplyIsRetried() throws Exception {
		System.setProperty("standin.busy", "1");
		login("demo", "demo1234");
		assertEquals("Oh-oh! There seems some network issue, we are refreshing your view.", toast());
		next(UserProfileProductDetail.class);
	}

	@Test
	public void logoutClearsThePasswordAndOpensLogin() throws Exception {
		UserProfileProductDetail profile = signIn();
		menu(profile, R.menu.profile, R.id.item_logout);
		assertEquals("", new SessionManager(app()).getUserPassword());
		next(Login.class);
		assertTrue((nextIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
