/*
 * Shows a purchased recharge PIN as a card and lets the user save, share, dial or recharge with
 * it, or return to the profile screen. onCreate reads ConfirmationCode, ProviderResponse and
 * TopUpAmount from the starting Intent, takes the PIN out of the ProviderResponse JSON and fills
 * the card views. Leaving the card, through the back link or by pressing back twice, signs in
 * again through LoginAsyncTask with the credentials held in SessionManager to get a fresh
 * PublicKey and LoginId for UserProfileProductDetail. Saving and sharing both render layout_card
 * to a bitmap and write it as a PNG into a Snap4Air folder on external storage.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.sanp4air.gallery.SavedCard;
import com.quaneria.snap4air.recharge.PinRecharge;
import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCard extends Activity implements PopupMenu.OnMenuItemClickListener {
	TextView txt_TopUpAmount, txt_ConfirmationCode, txt_ProviderResponse,
			suggestion, go_back, save, recharge, txt_dial;
	/**
	 * str_ProviderResponse holds the PIN parsed from ProviderResponse. It stays null if that extra
	 * is not JSON with a PIN key, and the save, share, recharge and dial features all use it.
	 */
	String ConfirmationCode, ProviderResponse, TopUpAmount, str_ProviderResponse, ResponseCode,
			ResponseDescription, LoginId, PublicKey, TransactionPassword,
			ResellerLevel, MaxLevel, AccountType, PasswordSet;
	/**
	 * Counts back presses on this card: 0 until the first press, after which each further press
	 * starts a sign-in.
	 */
	int exit_back = 0;

	DotsProgressBar progressBar;
	SessionManager session;
	ImageView action_btn;
	ImageView share;
	LinearLayout layout_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_card);

		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		progressBar.setDotsCount(4);
		session = new SessionManager(PinCard.this);
		share = (ImageView) findViewById(R.id.share);

		layout_card = (LinearLayout) findViewById(R.id.layout_card);

		txt_TopUpAmount = (TextView) findViewById(R.id.recharge_price);
		txt_ConfirmationCode = (TextView) findViewById(R.id.confirmationcode);
		txt_ProviderResponse = (TextView) findViewById(R.id.pin_no);

		suggestion = (TextView) findViewById(R.id.suggestion);
		go_back = (TextView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		txt_dial = (TextView) findViewById(R.id.dial);
		recharge = (TextView) findViewById(R.id.recharge);
		action_btn = (ImageView) findViewById(R.id.action);

		// Offsets 16 to 37 cover "<Pin-Recharge Code># ", which is the placeholder, its closing
		// hash and the following space. That range is drawn in colour and bold.
		SpannableString suggestion_text = new SpannableString(
				"Presently *484* <Pin-Recharge Code># only works for MTN & Airtel");
		suggestion_text.setSpan(new ForegroundColorSpan(Color.parseColor("#2689b5")),
				16, 37, 0);

		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

		suggestion_text.setSpan(boldSpan, 16, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		suggestion.setText(suggestion_text, TextView.BufferType.SPANNABLE);

		action_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(PinCard.this, v);
				popupMenu.setOnMenuItemClickListener(PinCard.this);
				popupMenu.inflate(R.menu.main);
				popupMenu.show();

			}
		});

		Intent getData = getIntent();

		ConfirmationCode = getData.getStringExtra("ConfirmationCode");
		ProviderResponse = getData.getStringExtra("ProviderResponse");
		TopUpAmount = getData.getStringExtra("TopUpAmount");

		try {
			// new JSONObject throws on a null or non-JSON string, and getString throws on a
			// missing PIN key. In either case the error is only printed and the PIN views get no
			// value.
			JSONObject data = new JSONObject(ProviderResponse);

			str_ProviderResponse = data.getString("PIN");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The amount is shown exactly as received, with the naira sign and a space in front.
		txt_TopUpAmount.setText("₦ " + TopUpAmount);
		txt_ConfirmationCode.setText(ConfirmationCode);
		Log.e("ConfirmationCode", ConfirmationCode);

		txt_ProviderResponse.setText(str_ProviderResponse);
		Log.e("str_ProviderResponse", String.valueOf(str_ProviderResponse));

		// String concatenation turns a null PIN into the text "null", so the dial line then reads
		// "*484*null#".
		txt_dial.setText("*484*"+str_ProviderResponse+"#");
		recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// PinRecharge receives the PIN, all three original extras, an empty number and the
				// activity tag "pinrecharge". This card closes once PinRecharge has been launched.
				Intent pin_recharge = new Intent(PinCard.this, PinRecharge.class);
				pin_recharge.putExtra("pincode", str_ProviderResponse);
				pin_recharge.putExtra("ConfirmationCode", ConfirmationCode);
				pin_recharge.putExtra("ProviderResponse", ProviderResponse);
				pin_recharge.putExtra("TopUpAmount", TopUpAmount);
				pin_recharge.putExtra("number", "");
				pin_recharge.putExtra("activity", "pinrecharge");
				startActivity(pin_recharge);
				finish();



			}
		});

		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Going back requires the network because it goes through a fresh sign-in. When
				// offline, the tap only shows a toast and the card stays.
				if ((NetworkUtil.getConnectivityStatusString(PinCard.this)
						.equals("Not connected to Internet"))) {

					Toast.makeText(PinCard.this, "No Internet Connection",
							Toast.LENGTH_SHORT).show();

				} else {

					new LoginAsyncTask().execute();
				}

			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Turning on the drawing cache lets getDrawingCache return the card as it is
				// currently drawn; that bitmap is then written out and shared.
				layout_card.setDrawingCacheEnabled(true);
				Bitmap bm = layout_card.getDrawingCache();

				saveBitmapfor_share(bm);

			}
		});


		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				layout_card.setDrawingCacheEnabled(true);
				Bitmap bm = layout_card.getDrawingCache();

				saveBitmap(bm);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true, so the default finish never runs. The card is left
		// through the sign-in's success branch or through another action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((NetworkUtil.getConnectivityStatusString(PinCard.this)
					.equals("Not connected to Internet"))) {

				Toast.makeText(PinCard.this, "No Internet Connection",
						Toast.LENGTH_SHORT).show();

			} else {

				// Back has to be pressed twice before leaving the card
				if (exit_back == 0) {
					Toast.makeText(PinCard.this, "Press again to go back",
							Toast.LENGTH_SHORT).show();
					// After the first press exit_back is 1 and is never reset, so every later back
					// press made while online starts a new sign-in.
					exit_back++;
				} else {
					new LoginAsyncTask().execute();
				}


			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same sign-in flow as the login screen's task, with credentials read from SessionManager.
	 * Unlike that task, it does not save the transaction password, and on "000" it opens the
	 * profile without extra Intent flags.
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);


			Log.e("session1", session.getUsername());
			String url = RequestResultURL.LoginData(session.getUsername(),
					session.getUserPassword());
			GetRequest getdata = new GetRequest();

			String login_response = getdata.getLoginRequestResult(url,
					android_id);
			// An unreadable reply keeps these: the sign-in failed.
			ResponseCode = "";
			ResponseDescription = "Oh-oh! There seems some network issue, please try again.";

			try {
				JSONObject data = new JSONObject(login_response);
				ResponseCode = data.getString("ResponseCode");
				Log.e("ResponseCode", ResponseCode);
				ResponseDescription = data.getString("ResponseDescription");
				LoginId = data.getString("LoginId");
				PublicKey = data.getString("PublicKey");
				TransactionPassword = data.getString("TransactionPassword");
				ResellerLevel = data.getString("ResellerLevel");
				MaxLevel = data.getString("MaxLevel");
				AccountType = data.getString("AccountType");
				PasswordSet = data.getString("PasswordSet");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			progressBar.stop();
			progressBar.setVisibility(View.GONE);

			Log.e("ResponseCode", ResponseCode);
			// Because ResponseCode starts as an empty string, a reply that cannot be parsed falls
			// through to the toast with the default network message.
			if (ResponseCode.equals("000")) {

				Log.e("ResponseCode", ResponseCode);

				Intent login_intent = new Intent(getApplicationContext(),
						UserProfileProductDetail.class);
				login_intent.putExtra("PublicKey", PublicKey);
				login_intent.putExtra("LoginId", LoginId);
				startActivity(login_intent);
				finish();

			} else if (ResponseCode.equals("088")) {

				// Server asks for a retry
				Toast.makeText(
						PinCard.this,
						"Oh-oh! There seems some network issue, we are refreshing your view.",
						Toast.LENGTH_SHORT).show();
				// A new task object is needed for each retry because an AsyncTask executes once. A
				// retry starts for every "088" answer.
				new LoginAsyncTask().execute();
			} else {

				Log.e("ResponseCode", ResponseCode);
				Toast.makeText(PinCard.this, ResponseDescription,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Each handled item returns false after acting. Logout and saved card also finish this
		// card.
		switch (menuItem.getItemId()) {

			case R.id.contactus:

				Intent contactus = new Intent(PinCard.this, ContactUs.class);
				startActivity(contactus);

				break;

			case R.id.item_logout:

				// The session is cleared first, then Login is opened with status "0". Login itself
				// uses the session flag to decide whether to sign in silently.
				session.logoutUser();


				Intent login = new Intent(PinCard.this, Login.class);
				login.putExtra("status", "0");
				startActivity(login);

				finish();

				break;
			case R.id.item_saved_card:


				Log.e("ConfirmationCode", ConfirmationCode);
				Log.e("ProviderResponse", str_ProviderResponse);
				Log.e("TopUpAmount", TopUpAmount);
				Log.e("pincode", str_ProviderResponse);
				// SavedCard receives the same extras as PinRecharge, but tagged "pinlist" instead.
				Intent saved_card = new Intent(PinCard.this, SavedCard.class);
				saved_card.putExtra("activity", "pinlist");
				saved_card.putExtra("pincode", str_ProviderResponse);
				saved_card.putExtra("ConfirmationCode", ConfirmationCode);
				saved_card.putExtra("ProviderResponse", ProviderResponse);
				saved_card.putExtra("TopUpAmount", TopUpAmount);
				saved_card.putExtra("number", "");


				startActivity(saved_card);
				finish();

				break;


		}
		return false;
	}

	public void saveBitmap(Bitmap bitmap) {
		// Images go into a Snap4Air folder at the root of external storage, which is created on
		// first use. If it cannot be created, opening the stream fails and the error is logged
		// below.
		File path = new File(Environment.getExternalStorageDirectory(), "Snap4Air");
		if (!path.exists()) {
			path.mkdirs();
		}
		String filename ="PIN-"+str_ProviderResponse+".png";

		File imagePath = new File(path, filename);

		// An existing PIN-<pin>.png is never overwritten. The user is told where the file is and
		// nothing is written, so each PIN gets at most one saved image.
		if(imagePath.exists())
		{
			Toast.makeText(PinCard.this, "Card already exists in "+path.getPath(), Toast.LENGTH_LONG)
					.show();
		}

		else {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(imagePath);
				// For PNG the quality argument is ignored because the format is lossless. The
				// stream is flushed and closed before the success toast appears.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();

				Toast.makeText(PinCard.this, "Card successfully saved in " + path.getAbsolutePath(), Toast.LENGTH_LONG)
						.show();

			} catch (FileNotFoundException e) {
				Log.e("GREC", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("GREC", e.getMessage(), e);
			}
		}
	}


	/**
	 * Formats the current local time with the pattern "yyyy/MM/dd HH:mm:ss" using a 24-hour clock.
	 * The println only writes an empty line to standard output.
	 */
	public static String getCurrentTimeStamp(){

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();

		System.out.println();
		return dateFormat.format(cal.getTime());

	}


	public void saveBitmapfor_share(Bitmap bitmap) {
		final Intent share;

		share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");


		File path = new File(Environment.getExternalStorageDirectory(), "Snap4Air");
		if (!path.exists()) {
			path.mkdirs();
		}
		// Unlike saveBitmap, this always rewrites Image-<pin>.png, so each share sends the card as
		// it looks now.
		String filename =  "Image-"+str_ProviderResponse+".png";

		File imagePath = new File(path, filename);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			// The chooser titled "Share Image" opens only after the PNG has been fully written and
			// closed. The image is passed as a file Uri built by Uri.fromFile.
			share.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(imagePath));
			startActivity(Intent.createChooser(share, "Share Image"));

		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}


	}
}
