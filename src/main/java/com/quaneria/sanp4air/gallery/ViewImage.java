/*
 * Shows one saved card image chosen from a gallery, picking it from parallel filepath and filename
 * arrays by the position extra, and derives the recharge pin from the file's name. Callers pass
 * the confirmation code, provider response and top-up amount as extras. These stay in fields so
 * the recharge button and the back key can pass them on to PinRecharge or SavedCard. The action
 * button opens a popup whose item clicks return to onMenuItemClick, and the share button writes
 * the rendered image to external storage before opening a share chooser. The "activity" extra must
 * be present, because every branch compares it.
 */
package com.quaneria.sanp4air.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneria.snap4air.Login;
import com.quaneria.snap4air.R;
import com.quaneria.snap4air.recharge.PinRecharge;
import com.quaneria.snap4air.service.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewImage extends Activity implements PopupMenu.OnMenuItemClickListener {
	ImageView imageview, share;
	/**
	 * Names of the gallery files, indexed in step with the filepath extra by position.
	 */
	String[] filename;
	/**
	 * name holds the chosen file name without its extension, and pincode holds the second
	 * hyphen-separated piece of that name.
	 */
	String name, data_intent, pincode, pin_ConfirmationCode,
			pin_ProviderResponse, pin_TopUpAmount;
	int position;
	TextView text, recharge, suggestion;
	ImageView action_btn;
	SessionManager session;
	String number = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);
		session = new SessionManager(ViewImage.this);
		share = (ImageView) findViewById(R.id.share);
		suggestion = (TextView) findViewById(R.id.suggestion);

		SpannableString suggestion_text = new SpannableString(
				"Presently *484* <Pin-Recharge Code># only works for MTN & Airtel");
		// The span runs from index 16, the "<", up to but not including index 37, so it covers
		// "<Pin-Recharge Code>#" plus the space after it.
		suggestion_text.setSpan(new ForegroundColorSpan(Color.parseColor("#2689b5")),
				16, 37, 0);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		suggestion_text.setSpan(boldSpan, 16, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		suggestion.setText(suggestion_text, TextView.BufferType.SPANNABLE);
		Intent i = getIntent();
		data_intent = i.getStringExtra("activity");
		Log.e("pinlist", data_intent);

		// Both pin callers carry the same four extras. For any other caller these fields stay null
		// and are forwarded as null.
		if (data_intent.equals("pinrecharge")) {
			pin_ConfirmationCode = i.getStringExtra("ConfirmationCode");
			pin_ProviderResponse = i.getStringExtra("ProviderResponse");
			pin_TopUpAmount = i.getStringExtra("TopUpAmount");
			number = i.getStringExtra("number");

		}

		if (data_intent.equals("pinlist")) {
			pin_ConfirmationCode = i.getStringExtra("ConfirmationCode");
			pin_ProviderResponse = i.getStringExtra("ProviderResponse");
			pin_TopUpAmount = i.getStringExtra("TopUpAmount");
			number = i.getStringExtra("number");

		}

		Bundle extras = i.getExtras();
		position = extras.getInt("position");
		String[] filepath = i.getStringArrayExtra("filepath");
		filename = i.getStringArrayExtra("filename");

		name = filename[position];
		// pos > 0 keeps a name whose only dot is its first character, such as ".card", whole;
		// "card-1234.png" becomes "card-1234".
		int pos = name.lastIndexOf(".");
		if (pos > 0) {
			name = name.substring(0, pos);
		}

		Log.e("filename", name);
		// The file name must contain at least one hyphen, or reading the second piece throws.
		// "card-1234" gives pincode "1234", and "a-12-b" gives "12".
		String[] file_name = name.split("-");
		pincode = file_name[1];
		Log.e("pincode", pincode);

		text = (TextView) findViewById(R.id.imagetext);
		recharge = (TextView) findViewById(R.id.recharge);
		action_btn = (ImageView) findViewById(R.id.action);
		action_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(ViewImage.this, v);
				popupMenu.setOnMenuItemClickListener(ViewImage.this);
				popupMenu.inflate(R.menu.main);
				popupMenu.show();
			}
		});

		imageview = (ImageView) findViewById(R.id.full_image_view);

		// decodeFile returns null when the path can't be decoded, which leaves the view empty.
		Bitmap bmp = BitmapFactory.decodeFile(filepath[position]);
		imageview.setImageBitmap(bmp);

		recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the stored extras and the derived pin, sends number as a single space,
				// and passes the caller tag on unchanged.
				Intent pin_recharge = new Intent(ViewImage.this, PinRecharge.class);
				pin_recharge.putExtra("ConfirmationCode", pin_ConfirmationCode);
				pin_recharge.putExtra("ProviderResponse", pin_ProviderResponse);
				pin_recharge.putExtra("TopUpAmount", pin_TopUpAmount);
				pin_recharge.putExtra("pincode", pincode);
				pin_recharge.putExtra("number", " ");
				pin_recharge.putExtra("activity", data_intent);
				// CLEAR_TOP removes activities above an existing PinRecharge in the task, and
				// finish drops this screen so the back key does not return to it.
				pin_recharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pin_recharge.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(pin_recharge);
				finish();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawing cache holds the image as the view draws it, at the view's size, not
				// the original file's pixels.
				imageview.setDrawingCacheEnabled(true);
				Bitmap bm = imageview.getDrawingCache();
				saveBitmapfor_share(bm);
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.item_logout:
			session.logoutUser();// User Logged out & again redirecting to login
									// page
			Intent login = new Intent(ViewImage.this, Login.class);
			login.putExtra("status", "0");
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login);
			finish();
			break;

		case R.id.item_saved_card:
			Intent saved_card = new Intent(ViewImage.this, SavedCard.class);
			saved_card.putExtra("activity", "pinlistdata");
			startActivity(saved_card);
			finish();
			break;

		}

		// Returns false for every item, whether it was handled or not.
		return false;
	}

	// Writes the image to external storage and opens a share chooser for it
	public void saveBitmapfor_share(Bitmap bitmap) {

		final Intent share = new Intent("android.intent.action.SEND");
		share.setType("image/*");
		File path = new File(Environment.getExternalStorageDirectory(),
				"Snap4Air");
		if (!path.exists()) {
			path.mkdirs();
		}

		// The file is named after the card without an extension, so sharing the same card again
		// replaces the earlier file.
		File imagePath = new File(path, name);
		if (imagePath.exists()) {

			imagePath.delete();
			imagePath = new File(path, name);
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();

			// The chooser starts only after the stream is closed, so the receiving app reads a
			// complete file. On an I/O failure the error is only logged and no chooser appears.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
			startActivity(Intent.createChooser(share, "Share Image"));

		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity by default. The branches below then open
		// SavedCard for the known callers, and the pin callers get their extras back with number
		// set to a single space. Any other caller tag just closes the screen.
		super.onBackPressed();
		if (data_intent.equals("profilelist")) {

			Intent saved_card = new Intent(ViewImage.this, SavedCard.class);
			saved_card.putExtra("activity", data_intent);

			startActivity(saved_card);

		}
		if (data_intent.equals("pinlist")) {
			Intent saved_card = new Intent(ViewImage.this, SavedCard.class);
			saved_card.putExtra("activity", data_intent);
			saved_card.putExtra("pincode", pincode);
			saved_card.putExtra("number", " ");
			saved_card.putExtra("ConfirmationCode", pin_ConfirmationCode);
			saved_card.putExtra("ProviderResponse", pin_ProviderResponse);
			saved_card.putExtra("TopUpAmount", pin_TopUpAmount);

			startActivity(saved_card);
			finish();

		}
		if (data_intent.equals("pinrecharge")) {
			Intent saved_card = new Intent(ViewImage.this, SavedCard.class);
			saved_card.putExtra("activity", data_intent);
			saved_card.putExtra("pincode", pincode);
			saved_card.putExtra("number", " ");
			saved_card.putExtra("ConfirmationCode", pin_ConfirmationCode);
			saved_card.putExtra("ProviderResponse", pin_ProviderResponse);
			saved_card.putExtra("TopUpAmount", pin_TopUpAmount);

			startActivity(saved_card);
			finish();

		}

	}

}
