package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VoucherTest extends AppTest {

	static int balance(UserProfileProductDetail profile) {
		return Integer.parseInt(text(profile, R.id.txt_bal).replace("Your current balance is \u20a6 ", ""));
	}

	@Test
	public void profileShowsNameBalanceAndVoucherProducts() throws Exception {
		UserProfileProductDetail profile = signIn();
		assertEquals("Hi Demo Agent!", text(profile, R.id.txt_username));
		assertTrue(balance(profile) > 0);
		ListView list = (ListView) profile.findViewById(R.id.product_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("32", ((ProductListSetterGetter) list.getAdapter().getItem(2)).getArr_SystemServiceID());
	}

	@Test
	public void buyingAVoucherShowsThePinAndLowersTheBalance() throws Exception {
		UserProfileProductDetail profile = signIn();
		int before = balance(profile);
		Dialog confirm = buy(profile, 0);
		assertEquals("Do you wish to continue with \u20a6 100 voucher?", ((android.widget.TextView) confirm
				.findViewById(R.id.alert)).getText().toString());
		click(confirm, R.id.no);
		assertFalse(confirm.isShowing());
		click(buy(profile, 0), R.id.yes);
		PinCard card = next(PinCard.class);
		assertTrue(text(card, R.id.pin_no).matches("\\d{12}"));
		assertEquals(before - 100, balance(signIn()));
	}

	@Test
	public void unreadableProfileShowsTheFailureAndBusyProductsAreRetried() throws Exception {
		Intent keys = signIn().getIntent();
		down(true);
		open(UserProfileProductDetail.class, keys);
		assertEquals(NETWORK_ISSUE, toast());
		down(false);
		UserProfileProductDetail profile = signIn();
		System.setProperty("standin.busy", "1");
		profile.new ProductListing().execute();
		Start.settle();
		assertEquals("Oh-oh! There seems some network issue, we are refreshing your view.", toast());
	}

	@Test
	public void buyingWhileTheServiceIsDownShowsTheFailure() throws Exception {
		UserProfileProductDetail profile = signIn();
		down(true);
		click(buy(profile, 0), R.id.yes);
		assertEquals(NETWORK_ISSUE, toast());
		assertNull(Start.follow(0));
	}

	@Test
	public void aBusyRetryBuysTheVoucherOfTheRecycledRow() throws Exception {
		ListView list = (ListView) signIn().findViewById(R.id.product_list);
		View recycled = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(2, recycled, list).findViewById(R.id.btn_recharge).performClick();
		System.setProperty("standin.busy", "1");
		click(ShadowDialog.getLatestDialog(), R.id.yes);
		assertEquals("\u20a6 500", text(next(PinCard.class), R.id.recharge_price));
	}

	@Test
	public void offlineBuyStartsNothing() throws Exception {
		UserProfileProductDetail profile = signIn();
		ShadowDialog.reset();
		offline();
		assertNull(buy(profile, 0));
		assertEquals("No Internet Connection", toast());
	}

	@Test
	public void pinCardSavesSharesRechargesAndGoesBack() throws Exception {
		PinCard card = buyPin();
		String pin = text(card, R.id.pin_no);
		assertEquals("\u20a6 100", text(card, R.id.recharge_price));
		assertEquals("*484*" + pin + "#", text(card, R.id.dial));
		File folder = new File(Environment.getExternalStorageDirectory(), "Snap4Air");
		click(card, R.id.save);
		assertTrue(new File(folder, "PIN-" + pin + ".png").length() > 0);
		assertEquals("Card successfully saved in " + folder.getAbsolutePath(), toast());
		click(card, R.id.save);
		assertEquals("Card already exists in " + folder.getPath(), toast());
		click(card, R.id.share);
		assertTrue(new File(folder, "Image-" + pin + ".png").length() > 0);
		assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
		click(card, R.id.recharge);
		assertEquals(pin, next(com.quaneria.snap4air.recharge.PinRecharge.class).getIntent()
				.getStringExtra("pincode"));
		card = open(PinCard.class, card.getIntent());
		card.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Press again to go back", toast());
		card.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Start.settle();
		next(UserProfileProductDetail.class);
		assertNoLoginReplyLogged();
	}

	@Test
	public void pinCardBackWhileTheServiceIsDownShowsTheFailure() throws Exception {
		PinCard card = buyPin();
		down(true);
		card.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		card.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Start.settle();
		assertEquals(NETWORK_ISSUE, toast());
	}

	@Test
	public void newerStoreVersionOffersTheUpdate() throws Exception {
		System.setProperty("standin.storeVersion", "1.2.0");
		try {
			signIn();
		} finally {
			System.clearProperty("standin.storeVersion");
		}
		Dialog update = ShadowDialog.getLatestDialog();
		click(update, R.id.yes);
		Intent store = nextIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("com.quaneria.snap4air"));
		assertFalse(update.isShowing());
	}

	@Test
	public void sameStoreVersionOffersNoUpdateAndIgnoreCloses() throws Exception {
		signIn();
		assertNull(ShadowDialog.getLatestDialog());
		System.setProperty("standin.storeVersion", "1.1.5");
		try {
			signIn();
		} finally {
			System.clearProperty("standin.storeVersion");
		}
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("Ignore", ((android.widget.TextView) update.findViewById(R.id.no)).getText().toString());
		click(update, R.id.no);
		assertFalse(update.isShowing());
	}

	@Test
	public void noUpdateDialogWithoutAStoreVersionOrAfterLeaving() throws Exception {
		System.setProperty("standin.storeVersion", "");
		try {
			signIn();
			assertNull(ShadowDialog.getLatestDialog());
			Intent keys = signIn().getIntent();
			System.setProperty("standin.storeVersion", "1.2.0");
			Robolectric.buildActivity(UserProfileProductDetail.class, keys).setup().get().onBackPressed();
			Start.settle();
		} finally {
			System.clearProperty("standin.storeVersion");
		}
		assertNull(ShadowDialog.getLatestDialog());
	}
}
