/*
 * Walks a bought PIN through recharge, its field checks, the contact picker and the buttons of the
 * success and failure screens. Screens are reached by buying a PIN after signing in, or opened
 * directly with the extras they read. Failure paths take the server down and expect the
 * network-issue toast.
 */
package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaneria.snap4air.recharge.PinRecharge;
import com.quaneria.snap4air.recharge.Success_Recharge;
import com.quaneria.snap4air.recharge.UnSuccess_Recharge;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeTest extends AppTest {

	/**
	 * The operator is a spinner index; index 0 is the no-choice entry and is refused with a toast.
	 */
	static void recharge(PinRecharge screen, String number, int operator) throws Exception {
		type(screen, R.id.et_mob_number, number);
		((Spinner) screen.findViewById(R.id.net_provider)).setSelection(operator);
		click(screen, R.id.btn_submit);
	}

	static PinRecharge rechargeScreen() throws Exception {
		click(buyPin(), R.id.recharge);
		return next(PinRecharge.class);
	}

	@Test
	public void aPinRechargesOnceAndFailsTheSecondTime() throws Exception {
		PinRecharge screen = rechargeScreen();
		// Five spinner entries: the entry at 0 and four more.
		assertEquals(5, ((Spinner) screen.findViewById(R.id.net_provider)).getAdapter().getCount());
		recharge(screen, "08031234567", 1);
		Success_Recharge success = next(Success_Recharge.class);
		// The success screen shows the number without its leading 0 and the amount in naira.
		assertEquals("8031234567", text(success, R.id.mob_number));
		assertEquals("Your recharge of \u20a6100 for", text(success, R.id.txt_amount));
		// Reusing the same PIN intent on a fresh screen must fail with "PIN already used".
		recharge(open(PinRecharge.class, screen.getIntent()), "08031234567", 1);
		assertEquals("PIN already used", text(next(UnSuccess_Recharge.class), R.id.message));
	}

	/** A contacts provider holding one phone number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.NUMBER });
			// The row's id echoes the first selection argument, so the query must be given one.
			cursor.addRow(new Object[] { a[0], "+234 (803) 123-4567" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void rechargeChecksItsFieldsAndPicksContacts() throws Exception {
		PinRecharge screen = rechargeScreen();
		// Each row holds the number, the spinner index and the expected toast; 10-digit and
		// 12-digit numbers both fail the 11-digit rule, and the operator is checked only after the
		// number passes.
		String[][] cases = { { "", "1", "Please enter the mobile number" },
				{ "0803123456", "1", " Mobile number length should be 11" },
				{ "080312345678", "1", " Mobile number length should be 11" },
				{ "08031234567", "0", "Please choose a mobile operator" } };
		for (String[] c : cases) {
			recharge(screen, c[0], Integer.parseInt(c[1]));
			assertEquals(c[2], toast());
		}
		assertNull(Start.follow(0));
		// Registered under the contacts authority so the picker's lookup reaches this provider.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		click(screen, R.id.img_contact_picker);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
		// The screen must turn +234 (803) 123-4567 into 08031234567.
		assertEquals("08031234567", text(screen, R.id.et_mob_number));
	}

	@Test
	public void pinLookupWhileTheServiceFaultsShowsTheFailure() throws Exception {
		down(true);
		// The pincode and pinlist extras make the screen look the PIN up on opening, which fails
		// while the service is down.
		open(PinRecharge.class, new Intent(app(), PinRecharge.class).putExtra("pincode", "123456789012")
				.putExtra("activity", "pinlist"));
		assertEquals(NETWORK_ISSUE, toast());
	}

	@Test
	public void successBackHomeSignsInAgain() throws Exception {
		signIn();
		Success_Recharge success = open(Success_Recharge.class, new Intent(app(), Success_Recharge.class)
				.putExtra("number", "08031234567").putExtra("pincode", "1").putExtra("AuditNo", "9")
				.putExtra("TopUpAmount", "100").putExtra("date_recharge", "now"));
		down(true);
		click(success, R.id.back_home);
		// With the service down, going home signs in again and fails with the network-issue toast.
		assertEquals(NETWORK_ISSUE, toast());
		down(false);
		click(success, R.id.back_home);
		next(UserProfileProductDetail.class);
		// The repeated sign-in must not write its reply, which carries the transaction password,
		// to the log.
		assertNoLoginReplyLogged();
	}

	@Test
	public void failureOffersTryAgainContactAndHome() throws Exception {
		signIn();
		Intent failed = new Intent(app(), UnSuccess_Recharge.class).putExtra("activity", "pinrecharge")
				.putExtra("pincode", "123").putExtra("message", "PIN already used")
				.putExtra("number", "08031234567").putExtra("date_recharge", "now");
		UnSuccess_Recharge screen = open(UnSuccess_Recharge.class, failed);
		assertEquals("PIN already used", text(screen, R.id.message));
		click(screen, R.id.txt_try);
		// Try again reopens PinRecharge with the same pincode.
		assertEquals("123", next(PinRecharge.class).getIntent().getStringExtra("pincode"));
		screen = open(UnSuccess_Recharge.class, failed);
		TextView support = (TextView) screen.findViewById(R.id.txt_support);
		Spannable text = (Spannable) support.getText();
		// The support text holds a clickable span, and clicking the first one opens ContactUs.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(support);
		next(ContactUs.class);
		down(true);
		click(screen, R.id.back_home);
		assertEquals(NETWORK_ISSUE, toast());
		down(false);
		click(screen, R.id.back_home);
		next(UserProfileProductDetail.class);
		assertNoLoginReplyLogged();
	}
}
