/*
 * Drives the sign-up, forgot-password, change-password and contact screens through their UI and
 * checks the toasts and the next screens. Each flow opens a screen, types into its fields and
 * clicks submit, then reads the latest toast or waits for the next screen with next. Failure cases
 * take the server down and expect the network-issue toast with no screen opened.
 */
package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends AppTest {

	/**
	 * The first name goes into et_name and the last name into et_username, as the field ids stand.
	 */
	static Signup signup(String first, String last, String email, String mobile) throws Exception {
		Signup signup = open(Signup.class);
		type(signup, R.id.et_name, first);
		type(signup, R.id.et_username, last);
		type(signup, R.id.et_email, email);
		type(signup, R.id.et_mobile_number, mobile);
		click(signup, R.id.btn_submit);
		return signup;
	}

	@Test
	public void signUpMailsCredentialsThenReturnsToLoginAndRefusesTheSameName() throws Exception {
		click(open(Login.class), R.id.txt_signup);
		next(Signup.class);
		// The nanoTime suffix gives each run a new last name, so the first sign-up is never
		// refused as a duplicate.
		String last = "Obi" + System.nanoTime();
		signup("Ada", last, "ada@example.com", "08031234567");
		assertEquals("Congrats! Your credentials has been mailed to you.", toast());
		next(Login.class);
		// The same name a second time must be refused.
		signup("Ada", last, "ada@example.com", "08031234567");
		assertEquals("Someone already exists with the name you have entered, please try a bit different one.",
				toast());
	}

	@Test
	public void signupChecksItsFields() throws Exception {
		// Each row holds first name, last name, email, mobile and the exact toast, leading space
		// included; 12-digit and 9-digit numbers both fail the 10-or-11 rule.
		String[][] cases = {
				{ "", "Obi", "ada@example.com", "08031234567", " Please enter your first name" },
				{ "Ada", "", "ada@example.com", "08031234567", " Please enter your last name" },
				{ "Ada", "Obi", "", "08031234567", " Please enter your email address" },
				{ "Ada", "Obi", "ada@example", "08031234567", " Please enter your correct email address" },
				{ "Ada", "Obi", "ada@example.com", "", " Please enter your mobile number" },
				{ "Ada", "Obi", "ada@example.com", "080312345678", " Mobile number length should be 10 or 11 digits" },
				{ "Ada", "Obi", "ada@example.com", "080312345", " Mobile number length should be 10 or 11 digits" } };
		for (String[] c : cases) {
			signup(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], toast());
		}
		down(true);
		signup("Ada", "Obi", "ada@example.com", "08031234567");
		assertEquals(NETWORK_ISSUE, toast());
		// A wait of 0 checks once that no screen was started.
		assertNull(Start.follow(0));
	}

	@Test
	public void forgotPasswordMailsANewOneThenReturnsToLogin() throws Exception {
		String last = "Me" + System.nanoTime();
		// Registers the user directly; the username typed below is the first and last name joined
		// in lower case, e.g. forgotme123 for last name Me123.
		String reply = SignupPoster.doPost("https://topup-admin.example/WebService/iTopUp/distributormobile.php",
				"Forgot " + last, "Forgot", last, "08031234567", "f@example.com", "0a1b", "1", "2");
		assertEquals("000", new JSONObject(reply).getString("ResponseCode"));
		click(open(Login.class), R.id.txt_forgot_pass);
		ForgotPassword forgot = next(ForgotPassword.class);
		type(forgot, R.id.et_username, "forgot" + last.toLowerCase());
		click(forgot, R.id.btn_submit);
		click(next(Success_Password.class), R.id.btn_login);
		next(Login.class);
	}

	@Test
	public void forgotPasswordChecksTheNameAndShowsRefusals() throws Exception {
		ForgotPassword forgot = open(ForgotPassword.class);
		click(forgot, R.id.btn_submit);
		assertEquals("Please enter your Username", toast());
		type(forgot, R.id.et_username, "nobody");
		click(forgot, R.id.btn_submit);
		assertEquals("Unknown username nobody", toast());
		assertNull(Start.follow(0));
	}

	static ChangePassword changePassword(Intent profile, String old, String next, String again)
			throws Exception {
		ChangePassword change = open(ChangePassword.class, new Intent(app(), ChangePassword.class)
				.putExtras(profile));
		type(change, R.id.old_password, old);
		type(change, R.id.new_password, next);
		type(change, R.id.re_new_password, again);
		click(change, R.id.btn_submit);
		return change;
	}

	@Test
	public void changePasswordSignsOutAndTheNewPasswordSignsIn() throws Exception {
		UserProfileProductDetail profile = signIn();
		menu(profile, R.menu.profile, R.id.change_password);
		// The profile intent carries the LoginId, 1001 for the demo account, on to ChangePassword.
		assertEquals("1001", next(ChangePassword.class).getIntent().getStringExtra("LoginId"));
		changePassword(profile.getIntent(), "demo1234", "fresh5678", "fresh5678");
		assertEquals("Password Successfully Change", toast());
		next(Login.class);
		login("demo", "fresh5678");
		Intent again = next(UserProfileProductDetail.class).getIntent();
		// Sets the password back to demo1234 so that later sign-ins with the demo account still
		// work.
		changePassword(again, "fresh5678", "demo1234", "demo1234");
		assertEquals("Password Successfully Change", toast());
	}

	@Test
	public void changePasswordChecksItsFields() throws Exception {
		Intent profile = signIn().getIntent();
		// Each row holds the current, new and repeated password and the toast; the
		// wrong-current-password toast has spaces on both sides.
		String[][] cases = {
				{ "", "fresh5678", "fresh5678", "Please enter your current password" },
				{ "demo9999", "fresh5678", "fresh5678", " You have entered wrong current password. " },
				{ "demo1234", "", "", "Please enter your New Password" },
				{ "demo1234", "abc", "abc", "Password length should be 6 or more" },
				{ "demo1234", "fresh5678", "", "Please re-enter your New Password" },
				{ "demo1234", "fresh5678", "fresh5679", "Password confirmation failed." } };
		for (String[] c : cases) {
			changePassword(profile, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		down(true);
		changePassword(profile, "demo1234", "fresh5678", "fresh5678");
		assertEquals(NETWORK_ISSUE, toast());
		assertNull(Start.follow(0));
	}

	@Test
	public void contactUsOpensFromTheMenu() throws Exception {
		menu(signIn(), R.menu.profile, R.id.contactus);
		// "Contact Us" must be among the visible texts.
		assertTrue(Start.describe(next(ContactUs.class)).contains("Contact Us"));
	}
}
