package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.quaneria.sanp4air.gallery.SavedCard;
import com.quaneria.sanp4air.gallery.ViewImage;
import com.quaneria.snap4air.recharge.PinRecharge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SavedCardTest extends AppTest {

	static File cards(String... pins) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Snap4Air");
		folder.mkdirs();
		for (String pin : pins) {
			FileOutputStream out = new FileOutputStream(new File(folder, "PIN-" + pin + ".png"));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return folder;
	}

	static View row(SavedCard saved, int position) {
		GridView grid = (GridView) saved.findViewById(R.id.gridview);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void savedCardsShowAndRechargeFromTheFileName() throws Exception {
		File[] files = cards("111111111111", "222222222222").listFiles();
		menu(signIn(), R.menu.profile, R.id.item_saved_card);
		SavedCard saved = next(SavedCard.class);
		GridView grid = (GridView) saved.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		String first = files[1].getName().replace(".png", "");
		assertEquals(first, ((TextView) row(saved, 0).findViewById(R.id.text)).getText().toString());
		grid.performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.btn_show);
		ViewImage image = next(ViewImage.class);
		click(image, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
		click(image, R.id.recharge);
		assertEquals(first.substring(4), next(PinRecharge.class).getIntent().getStringExtra("pincode"));
	}

	@Test
	public void aRecycledRowShowsItsOwnTick() throws Exception {
		cards("666666666666", "777777777777");
		SavedCard saved = open(SavedCard.class, new Intent(app(), SavedCard.class).putExtra("activity", "profilelist"));
		View first = row(saved, 0);
		((CheckBox) first.findViewById(R.id.chk_del)).setChecked(true);
		GridView grid = (GridView) saved.findViewById(R.id.gridview);
		assertFalse(((CheckBox) grid.getAdapter().getView(1, first, grid).findViewById(R.id.chk_del)).isChecked());
		assertTrue(((CheckBox) row(saved, 0).findViewById(R.id.chk_del)).isChecked());
	}

	@Test
	public void savedCardsWithoutACardOrAServiceStayPut() throws Exception {
		Intent intent = new Intent(app(), SavedCard.class).putExtra("activity", "profilelist");
		down(true);
		open(SavedCard.class, intent).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Start.settle();
		assertNull(Start.follow(0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SavedCard saved = open(SavedCard.class, intent);
		assertEquals("Error! No SDCARD Found!", toast());
		assertEquals(View.GONE, saved.findViewById(R.id.del_image).getVisibility());
	}

	@Test
	public void onlyConfirmedTickedCardsAreDeleted() throws Exception {
		File folder = cards("333333333333", "444444444444", "555555555555");
		SavedCard saved = open(SavedCard.class, new Intent(app(), SavedCard.class).putExtra("activity", "profilelist"));
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = ((TextView) row(saved, i).findViewById(R.id.text)).getText() + ".png";
		}
		click(saved, R.id.del_image);
		assertEquals("Please Select Voucher To Delete", toast());
		((CheckBox) row(saved, 1).findViewById(R.id.chk_del)).setChecked(true);
		click(saved, R.id.del_image);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Do you wish to delete the selected voucher?",
				((TextView) confirm.findViewById(R.id.alert)).getText().toString());
		click(confirm, R.id.no);
		assertEquals(3, folder.list().length);
		((CheckBox) row(saved, 2).findViewById(R.id.chk_del)).setChecked(true);
		click(saved, R.id.del_image);
		confirm = ShadowDialog.getLatestDialog();
		assertEquals("Do you wish to delete the selected vouchers?",
				((TextView) confirm.findViewById(R.id.alert)).getText().toString());
		click(confirm, R.id.yes);
		assertTrue(new File(folder, names[0]).exists());
		assertFalse(new File(folder, names[1]).exists());
		assertFalse(new File(folder, names[2]).exists());
		((GridView) saved.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.btn_delete);
		assertEquals(0, folder.list().length);
	}
}
