/*
 * Shows the images saved in the Snap4Air folder on external storage as a grid, in the reverse of
 * the order listFiles returns. The launching intent's "activity" extra and pin details are copied
 * into static fields that GridViewAdapter and the ViewImage intents read, and that also decide
 * where the back key leads. A tap on a cell offers Show or Delete; ticking cells and confirming
 * deletes them together, after which the file arrays are rebuilt from disk and a fresh adapter is
 * set. When online, the back key returns to the pin screens with their details, or for
 * "profilelist" logs in again in the background before opening the profile detail screen.
 */
package com.quaneria.sanp4air.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.ContactUs;
import com.quaneria.snap4air.Login;
import com.quaneria.snap4air.PinCard;
import com.quaneria.snap4air.R;
import com.quaneria.snap4air.UserProfileProductDetail;
import com.quaneria.snap4air.recharge.PinRecharge;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCard extends Activity implements PopupMenu.OnMenuItemClickListener {

	GridView grid;
	GridViewAdapter adapter;
	Button btn_show, btn_delete;
	/**
	 * Static so GridViewAdapter and the ViewImage intents read the current listing;
	 * FilePathStrings and FileNameStrings are parallel, one entry per file in the same order.
	 */
	static File[] listFile;
	File file;
	TextView del_image;
	static String[] FilePathStrings;
	static String[] FileNameStrings;
	/**
	 * Filled from the launching intent and kept static so they are still set when sent on during
	 * navigation.
	 */
	static String pincode,data_pincode,data_intent,pin_ConfirmationCode,
	pin_ProviderResponse,pin_TopUpAmount,number; 
	int[] checked_item;
	Dialog dialog;
	String ResponseCode, ResponseDescription, PublicKey, LoginId,
			TransactionPassword, ResellerLevel, AccountType, PasswordSet,
			MaxLevel;
	ImageView action_btn;
	SessionManager session;
	/**
	 * Number of ticked rows found by the last Delete tap; the confirm handler checks it again.
	 */
	int len = 0;

	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_main);

		del_image = (TextView) findViewById(R.id.del_image);
		del_image.setText(" Delete ");

		
			Intent getdata = getIntent();
			// The caller must supply this extra, since a null value makes the equals calls below
			// throw.
			data_intent = getdata.getStringExtra("activity");
			if (data_intent.equals("pinrecharge")) {
				data_pincode = getdata.getStringExtra("pincode");
				// Trimmed copy sent back to the pin screens; data_pincode keeps the raw value. A
				// missing "pincode" extra makes trim throw.
				pincode = getdata.getStringExtra("pincode").trim();
				pin_ConfirmationCode = getdata.getStringExtra("ConfirmationCode");
				pin_ProviderResponse =getdata.getStringExtra("ProviderResponse"); 
				pin_TopUpAmount = getdata.getStringExtra("TopUpAmount");
				number = getdata.getStringExtra("number");
			}
			if (data_intent.equals("pinlist")) {
				data_pincode = getdata.getStringExtra("pincode");
				pincode = getdata.getStringExtra("pincode").trim();
				pin_ConfirmationCode = getdata.getStringExtra("ConfirmationCode");
				pin_ProviderResponse =getdata.getStringExtra("ProviderResponse"); 
				pin_TopUpAmount = getdata.getStringExtra("TopUpAmount");
				number = getdata.getStringExtra("number");
			}
		session = new SessionManager(SavedCard.this);

		// Only a mounted card gets a grid and adapter; otherwise both stay null and the Delete
		// label is hidden so it cannot be tapped.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Toast.makeText(this, "Error! No SDCARD Found!",
					Toast.LENGTH_LONG).show();
			// without a card there is nothing to delete
			del_image.setVisibility(View.GONE);
		} else {

			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Snap4Air");
			// Created on first run so the isDirectory check below passes and the listing is empty
			// rather than absent.
			file.mkdirs();

			

			if (file.isDirectory()) {
				listFile = file.listFiles();
				// Arrays.asList is backed by listFile, so reversing the list reverses listFile
				// itself; example: files A, B, C end up as C, B, A in both string arrays.
				List<File> list = Arrays.asList(listFile);
				if (listFile.length == 0) {
					del_image.setVisibility(View.GONE);
				}
				Collections.reverse(list);

				FilePathStrings = new String[listFile.length];
				FileNameStrings = new String[listFile.length];

				for (int i = 0; i < listFile.length; i++) {
					FilePathStrings[i] = listFile[i].getAbsolutePath();
					FileNameStrings[i] = listFile[i].getName();
				}
			}
			grid = (GridView) findViewById(R.id.gridview);
			adapter = new GridViewAdapter(SavedCard.this, FilePathStrings,
					FileNameStrings);
			grid.setAdapter(adapter);

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView,
						View childView, final int position, long id) {

					// Built per tap, bound to the tapped position.
					final Dialog grid_option = new Dialog(SavedCard.this);
					grid_option.requestWindowFeature(Window.FEATURE_NO_TITLE);
					grid_option.setTitle("Save");
					grid_option.setContentView(R.layout.grid_option);
					grid_option.show();

					btn_show = (Button) grid_option.findViewById(R.id.btn_show);
					btn_delete = (Button) grid_option
							.findViewById(R.id.btn_delete);

					btn_show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent view_image = new Intent(SavedCard.this,
									ViewImage.class);
							
							view_image.putExtra("filepath", FilePathStrings);
							view_image.putExtra("filename", FileNameStrings);
							view_image.putExtra("position", position);
							view_image.putExtra("ConfirmationCode",SavedCard.pin_ConfirmationCode);
							view_image.putExtra("ProviderResponse", SavedCard.pin_ProviderResponse);
							view_image.putExtra("TopUpAmount",SavedCard.pin_TopUpAmount);
							
							
							view_image.putExtra("activity", SavedCard.data_intent);
							
							startActivity(view_image);
							grid_option.cancel();
							finish();
						}

					});

					btn_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							File file = new File(FilePathStrings[position]);
							boolean deleted = file.delete();
							Log.e("delete", String.valueOf(deleted));
							adapter.notifyDataSetChanged();
						}
					});

				}
			});
		}

		action_btn = (ImageView) findViewById(R.id.action);
		action_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(SavedCard.this, v);
				popupMenu.setOnMenuItemClickListener(SavedCard.this);
				popupMenu.inflate(R.menu.grid_menu);
				popupMenu.show();
			}
		});



		del_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Reset on every tap so a count from an earlier tap does not carry over.
				len = 0;
				// Counts checked rows in the adapter's static check state, which must be at least
				// as long as listFile.
				listFile = file.listFiles();
				checked_item = GridViewAdapter.getBox();

				// Example: ticks at rows 0 and 2 of a three-file listing give len 2 and the plural
				// prompt.
				for (int l = 0; l < listFile.length; l++) {

					if (checked_item[l] == 1) {
						++len;
						Log.e("length", String.valueOf(len));
					}
				}

				if (len == 0) {
					Toast.makeText(SavedCard.this,
							"Please Select Voucher To Delete", Toast.LENGTH_LONG).show();
				} else {
					dialog = new Dialog(SavedCard.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.itemdelete);
					dialog.setTitle("Title...");
					dialog.show();

					TextView alert = (TextView) dialog.findViewById(R.id.alert);
					if (len == 1) {
						alert.setText("Do you wish to delete the selected voucher?");
					} else {
						alert.setText("Do you wish to delete the selected vouchers?");
					}
					TextView txt_yes = (TextView) dialog.findViewById(R.id.yes);
					TextView txt_no = (TextView) dialog.findViewById(R.id.no);

					txt_yes.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("ShowToast")
						@Override
						public void onClick(View vi) {
							if (len != 0) {

								// Each ticked row deletes its file and removes its name and path
								// from the adapter by value, keeping the adapter's two arrays the
								// same length. FilePathStrings is not changed inside this loop, so
								// index l still points at the entry that was ticked.
								for (int l = 0; l < checked_item.length; l++) {
									if (checked_item[l] == 1) {

										Log.e("filename/filepath",
												String.valueOf(checked_item[l]));

										File file = new File(
												FilePathStrings[l]);
										boolean deleted = file.delete();
										Log.e("delete", String.valueOf(deleted));

										adapter.deleterow(FileNameStrings[l]);
										adapter.deleterow_path(FilePathStrings[l]);

									}
								}

								// Rebuilds the static arrays from disk the same way onCreate does,
								// reversal included.
								if (file.isDirectory()) {
									listFile = file.listFiles();
									List<File> list = Arrays.asList(listFile);

									Collections.reverse(list);

									FilePathStrings = new String[listFile.length];
									FileNameStrings = new String[listFile.length];

									for (int i = 0; i < listFile.length; i++) {
										FilePathStrings[i] = listFile[i]
												.getAbsolutePath();
										FileNameStrings[i] = listFile[i]
												.getName();
									}
								}

								adapter.notifyDataSetChanged();

								// A new adapter resets the shared tick array to zeros when files
								// remain, so no cell stays ticked after deletion.
								adapter = new GridViewAdapter(SavedCard.this,
										FilePathStrings, FileNameStrings);
								grid.setAdapter(adapter);
								grid.invalidateViews();
								// Hides Delete once the folder is empty.
								listFile = file.listFiles();
								if (listFile.length == 0) {
									del_image.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(SavedCard.this,
										"Please Select Voucher To Delete", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}
					});

					txt_no.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// Runs after every Delete tap, whether or not the dialog opened; the deletion
				// itself happens later in the Yes handler.
				adapter.notifyDataSetChanged();
				grid.invalidateViews();
			}
		});
		}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Contact Us leaves this screen open; logout clears the session and starts Login with
		// FLAG_ACTIVITY_CLEAR_TOP, so an existing Login in the task comes forward with the screens
		// above it closed.
		switch (item.getItemId()) {

		case R.id.contactus:
			Intent contactus = new Intent(this,ContactUs.class);

			startActivity(contactus);

			break;

		case R.id.item_logout:
			
			session.logoutUser();
			
			Intent login = new Intent(this, Login.class);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			login.putExtra("status", "0");

			startActivity(login);
			finish();

			break;
		}

		// Returns false for every item, handled ones included.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Only the back key is handled here; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Compares with the exact text NetworkUtil returns when offline; the user then stays
			// on this screen.
			if(NetworkUtil.getConnectivityStatusString(this).equals("Not connected to Internet")){
				Toast.makeText(SavedCard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
			}else{
				
				// Routes by the origin saved in onCreate: "profilelist" needs a fresh login reply
				// first, while the pin origins get their saved details back.
				if (data_intent.equals("profilelist")) {
					new LoginAsyncTask().execute();
				} else if (data_intent.equals("pinrecharge")) {
					Intent pin_recharge = new Intent(this, PinRecharge.class);
					pin_recharge.putExtra("activity", "pinrecharge");
					pin_recharge.putExtra("pincode", SavedCard.pincode);
					pin_recharge.putExtra("ConfirmationCode",SavedCard.pin_ConfirmationCode);
					pin_recharge.putExtra("ProviderResponse", SavedCard.pin_ProviderResponse);
					pin_recharge.putExtra("TopUpAmount",SavedCard.pin_TopUpAmount);

					startActivity(pin_recharge);
					finish();
				} else if (data_intent.equals("pinlist")) {
					Intent pin_card = new Intent(this, PinCard.class);
					// PinCard is also given "pinrecharge" as its origin.
					pin_card.putExtra("activity", "pinrecharge");
					pin_card.putExtra("pincode", SavedCard.pincode);
					pin_card.putExtra("ConfirmationCode",SavedCard.pin_ConfirmationCode);
					pin_card.putExtra("ProviderResponse", SavedCard.pin_ProviderResponse);
					pin_card.putExtra("TopUpAmount",SavedCard.pin_TopUpAmount);
					startActivity(pin_card);
					finish();
				} else {
					finish();
				}
			}

			// Consumed even when offline, so back never falls through to the default handling.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
		

	}

	@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })

	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
		@SuppressLint("SimpleDateFormat")
		protected void onPreExecute() {
			super.onPreExecute();

		}

		// Runs off the main thread: builds the login URL from the stored user name and password
		// and sends it with the device's ANDROID_ID.
		protected Void doInBackground(Void... params) {


			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			
			Log.e("session1",session.getUsername());
            
            // using RequestResultURL.java for getting Authentication  
			String url = RequestResultURL.LoginData(session.getUsername(),session.getUserPassword());

			// using GetRequest.java for  getting request status 
			GetRequest getdata = new GetRequest();
			String login_response = getdata
					.getLoginRequestResult(url, android_id);

			// Parse errors are only printed; an unreadable reply leaves ResponseCode "", and the
			// other fields keep their previous values.
			ResponseCode = "";
			try {
				JSONObject data = new JSONObject(login_response);
				ResponseCode = data.getString("ResponseCode");
				Log.e("ResponseCode",ResponseCode);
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
			
			Log.e("ResponseCode",ResponseCode);
			// "000" opens the profile detail screen with the key and login id from the reply.
			if (ResponseCode.equals("000")) {
                
				Log.e("ResponseCode",ResponseCode);

				Intent login_intent = new Intent(getApplicationContext(),
						UserProfileProductDetail.class);
				login_intent.putExtra("PublicKey", PublicKey);
				login_intent.putExtra("LoginId", LoginId);
				startActivity(login_intent);
				finish();

			} else if (ResponseCode.equals("088")) {
				

				// "088" starts the same request again, so the task repeats for as long as the
				// reply stays "088"; other codes are only logged and the user stays here.
				new LoginAsyncTask().execute();
			} else {
				
				Log.e("ResponseCode",ResponseCode);
			}

			super.onPostExecute(result);
		}
	};
}
