/*
 * Shows a signed-in user's name, balance and a filtered product list, and offers a store update
 * prompt. onCreate stores the launching key and login id in the session and, when connected,
 * starts ProfileAsyncTask. A "000" profile reply fills in the name and balance and starts
 * ProductListing, which keeps only service "32" rows and hands them to the list adapter. A "088"
 * reply from either task repeats that task. AsyncUpdate runs on its own path and compares the
 * store page's version text with "1.1.6". The two request tasks run one after the other and share
 * the ResponseCode and ResponseDescription fields.
 */
package com.quaneria.snap4air;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.sanp4air.gallery.SavedCard;
import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Implements the popup menu listener so that each menu built by the action button reports its
 * choices to onMenuItemClick.
 */
public class UserProfileProductDetail extends ActionBarActivity implements
		PopupMenu.OnMenuItemClickListener {

	Intent get_data;
	/**
	 * These fields are written in background tasks and then read in the matching onPostExecute on
	 * the UI thread.
	 */
	String login_id, public_key, AccountName, Balance, ResponseCode,
			ResponseDescription;
	ListView product_list;
	TextView txt_bal, txt_username, txt_powered, txt_powered2;
	ImageView action_btn;
	SessionManager session;
	/**
	 * newVersion starts equal to the version that AsyncUpdate compares against, so the dialog
	 * appears only when a different version text has been read from the store page.
	 */
	String user_profile_url, newVersion = "1.1.6";
	/**
	 * Product rows are only appended to this list, in ProductListing.doInBackground, and nothing
	 * in this class clears it.
	 */
	ArrayList<ProductListSetterGetter> productsetget = new ArrayList<ProductListSetterGetter>();
	ProductListAdapter product_adapter;
	NetworkUtil net_availablity;
	ProgressDialog barProgressDialog;
	Dialog dialog;
	DotsProgressBar progressBar;
	RequestResultURL profile_url;

	/**
	 * Static so that getReferral_number can return it without an instance; it stays null until a
	 * profile reply containing Phone1 has been parsed.
	 */
	static String Phone1;

	/**
	 * Parallel arrays: index i in each of them describes the same product, and ProductListing
	 * sizes all of them from the SystemServiceID array.
	 */
	String[] arr_SystemServiceID, arr_SystemServiceName, arr_ProductID,
			arr_ProductName, arr_ProductDescription, arr_ProductType,
			arr_BatchID, arr_BatchName, arr_BatchDescription, arr_MinimumValue,
			arr_MaximumValue, arr_BatchType, arr_ImageURL, arr_Country;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.user_profile_product_list);

		net_availablity = new NetworkUtil();

		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		progressBar.setDotsCount(4);

		profile_url = new RequestResultURL();

		product_list = (ListView) findViewById(R.id.product_list);
		txt_powered = (TextView) findViewById(R.id.login_powered);
		txt_powered2 = (TextView) findViewById(R.id.login_powered2);

		txt_username = (TextView) findViewById(R.id.txt_username);
		txt_bal = (TextView) findViewById(R.id.txt_bal);
		action_btn = (ImageView) findViewById(R.id.action);
		// Each tap builds a new popup anchored to the tapped view and inflates the profile menu
		// into it.
		action_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(
						UserProfileProductDetail.this, v);
				popupMenu
						.setOnMenuItemClickListener(UserProfileProductDetail.this);
				popupMenu.inflate(R.menu.profile);
				popupMenu.show();

			}
		});

		// The extras may be absent, in which case null is saved in the session and used to build
		// the request URLs.
		get_data = getIntent();
		public_key = get_data.getStringExtra("PublicKey");
		login_id = get_data.getStringExtra("LoginId");
		session = new SessionManager(UserProfileProductDetail.this);
		// String.valueOf makes a missing login id log as "null" rather than throw.
		Log.e("public_key_login_id", String.valueOf(login_id));
		session.createLoginSession(public_key, login_id);

		// Connectivity Checking
		if (NetworkUtil.getConnectivityStatusString(UserProfileProductDetail.this)
				.equals("Not connected to Internet")) {
			Toast.makeText(UserProfileProductDetail.this,
					"No Internet Connection", Toast.LENGTH_SHORT).show();
		} else {
			new ProfileAsyncTask().execute();
		}

		if (!NetworkUtil.getConnectivityStatusString(UserProfileProductDetail.this)
				.equals("Not connected to Internet")) {
			// The update check does not depend on the profile result; it runs whenever the device
			// is connected.
			new AsyncUpdate().execute();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_logout:
			session.logoutUser();
			Intent login = new Intent(UserProfileProductDetail.this,
					Login.class);
			login.putExtra("status", "0");
			startActivity(login);
			finish();
			break;
		case R.id.item_saved_card:
			Intent saved_card = new Intent(UserProfileProductDetail.this,
					SavedCard.class);
			saved_card.putExtra("activity", "profilelist");
			startActivity(saved_card);
			finish();
			break;
		case R.id.change_password:
			Intent change_pass = new Intent(UserProfileProductDetail.this,
					ChangePassword.class);
			// Passes on the same key and login id that this screen received.
			change_pass.putExtra("PublicKey", public_key);
			change_pass.putExtra("LoginId", login_id);
			startActivity(change_pass);
			break;
		case R.id.contactus:
			Intent contactus = new Intent(UserProfileProductDetail.this,
					ContactUs.class);
			startActivity(contactus);
			break;
		default:
			break;
		}
		return false;
	}

	// COMMUNICATING TO BACKHAND(SERVER SIDE).
	class ProfileAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The device's ANDROID_ID is sent with the request as the second argument to
			// getRequestResult.
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			user_profile_url = RequestResultURL.UserProfile_url(login_id, public_key);
			GetRequest getdata = new GetRequest();
			String user_profile_data = getdata.getRequestResult(
					user_profile_url, android_id);
			// An unreadable reply keeps these: the request failed.
			ResponseCode = "";
			ResponseDescription = "Oh-oh! There seems some network issue, please try again.";

			try {
				// getString throws for any missing key, so every key read below must be present.
				// On a throw, fields already assigned keep their new values and the rest of the
				// parse is skipped.
				JSONObject data = new JSONObject(user_profile_data);
				ResponseCode = data.getString("ResponseCode");
				ResponseDescription = data.getString("ResponseDescription");
				String ResellerID = data.getString("ResellerID");
				Log.e("ResellerID", ResellerID);
				String ResellerAccountID = data.getString("ResellerAccountID");
				Log.e("ResellerAccountID", ResellerAccountID);
				AccountName = data.getString("AccountName");
				Balance = data.getString("Balance");
				// remaining fields are required in the response but not used
				data.getString("ResellerLevel");
				data.getString("ProofTypeID");
				data.getString("IDProofType");
				data.getString("IDNumber");
				data.getString("ResellerCategory");
				data.getString("BillingTemplate");
				data.getString("SaleExecutive");
				data.getString("DiscountMatrix");
				data.getString("DiscountMatrixType");
				data.getString("Name");
				// Stored in the static field so that getReferral_number can return it.
				Phone1 = data.getString("Phone1");
				data.getString("Phone2");
				data.getString("AltPhone");
				data.getString("IMEI");
				data.getString("Email");
				data.getString("Address1");
				data.getString("Address2");
				data.getString("AreaName");
				data.getString("AreaZipCode");
				data.getString("Country");
				data.getString("State");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// ResponseCode cannot be null here, because doInBackground sets it to "" before
			// parsing.
			if (ResponseCode.equals("000")) {
				Log.e("ResponseCode", ResponseCode);
				session.save_name(AccountName);
				int balance_calculate;
				// Balance arrives in kobo and is shown in whole naira, with integer division. For
				// example, 2500 shows as 25, 150 shows as 1 and 100 as 1.
				balance_calculate = Integer.valueOf(Balance) / 100;
				Balance = String.valueOf(balance_calculate);
				txt_bal.setText("Your current balance is \u20a6 " + Balance);
				txt_username.setText("Hi " + AccountName + "!");

				// Connectivity Checking
				if (NetworkUtil.getConnectivityStatusString(UserProfileProductDetail.this)
						.equals("Not connected to Internet")) {
					Toast.makeText(UserProfileProductDetail.this,
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				} else {
					new ProductListing().execute();
				}

			} else if (ResponseCode.equals("088")) {
				// The new task's onPreExecute restarts the dots, so they stay visible while each
				// "088" reply triggers another profile request.
				new ProfileAsyncTask().execute();
			} else {
				// No product request follows, so the dots stop here.
				progressBar.stop();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserProfileProductDetail.this,
						ResponseDescription, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the Phone1 value from the most recently parsed profile reply, or null if none has
	 * been parsed.
	 */
	public static String getReferral_number() {
		return Phone1;
	}

	// PROVIDING PRODUCT LIST TO THE PRODUCTLISTADAPTER(PROFILE).
	class ProductListing extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String product_detail_url = RequestResultURL.Product_detail_url(
					login_id, public_key);
			GetRequest getdata = new GetRequest();
			// Uses getProductRequestResult, not the getRequestResult call used for the profile.
			String product_list = getdata.getProductRequestResult(
					product_detail_url, android_id);
			// An unreadable reply keeps these: the request failed.
			ResponseCode = "";
			ResponseDescription = "Oh-oh! There seems some network issue, please try again.";
			try {
				JSONObject data_product = new JSONObject(product_list);
				// The product reply's code decides what onPostExecute does; a reply without
				// ResponseCode throws and skips the whole parse.
				ResponseCode = data_product.getString("ResponseCode");
				ResponseDescription = data_product.optString("ResponseDescription",
						ResponseDescription);
				// The length of SystemServiceID drives every loop below. A shorter sibling array
				// makes getString throw, which skips the rest of the parse; entries beyond that
				// length in a longer array are ignored.
				JSONArray SystemServiceID = data_product
						.getJSONArray("SystemServiceID");
				arr_SystemServiceID = new String[SystemServiceID.length()];
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_SystemServiceID[i] = SystemServiceID.getString(i);
					Log.e("arr_SystemServiceID", arr_SystemServiceID[i]);
				}

				arr_ProductID = new String[SystemServiceID.length()];
				arr_SystemServiceName = new String[SystemServiceID.length()];
				arr_ProductName = new String[SystemServiceID.length()];
				arr_ProductDescription = new String[SystemServiceID.length()];
				arr_ProductType = new String[SystemServiceID.length()];
				arr_BatchID = new String[SystemServiceID.length()];
				arr_BatchName = new String[SystemServiceID.length()];
				arr_BatchDescription = new String[SystemServiceID.length()];
				arr_MinimumValue = new String[SystemServiceID.length()];
				arr_MaximumValue = new String[SystemServiceID.length()];
				arr_BatchType = new String[SystemServiceID.length()];
				arr_ImageURL = new String[SystemServiceID.length()];
				arr_Country = new String[SystemServiceID.length()];

				JSONArray SystemServiceName = data_product
						.getJSONArray("SystemServiceName");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_SystemServiceName[i] = SystemServiceName.getString(i);
					Log.e("arr_SystemServiceName", arr_SystemServiceName[i]);
				}

				JSONArray ProductID = data_product
						.getJSONArray("ProductID");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_ProductID[i] = ProductID.getString(i);
					Log.e("arr_ProductID", arr_ProductID[i]);
				}

				JSONArray ProductName = data_product
						.getJSONArray("ProductName");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_ProductName[i] = ProductName.getString(i);
					Log.e("arr_ProductName", arr_ProductName[i]);
				}

				JSONArray ProductDescription = data_product
						.getJSONArray("ProductDescription");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_ProductDescription[i] = ProductDescription
							.getString(i);
					Log.e("arr_ProductDescription",
							arr_ProductDescription[i]);
				}

				JSONArray ProductType = data_product
						.getJSONArray("ProductType");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_ProductType[i] = ProductType.getString(i);
					Log.e("arr_ProductType", arr_ProductType[i]);
				}

				JSONArray BatchID = data_product
						.getJSONArray("BatchID");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_BatchID[i] = BatchID.getString(i);
					Log.e("arr_BatchID", arr_BatchID[i]);
				}

				JSONArray BatchName = data_product
						.getJSONArray("BatchName");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_BatchName[i] = BatchName.getString(i);
					Log.e("arr_BatchName", arr_BatchName[i]);
				}

				JSONArray BatchDescription = data_product
						.getJSONArray("BatchDescription");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_BatchDescription[i] = BatchDescription
							.getString(i);
					Log.e("arr_BatchDescription",
							arr_BatchDescription[i]);
				}

				JSONArray MinimumValue = data_product
						.getJSONArray("MinimumValue");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_MinimumValue[i] = MinimumValue.getString(i);
					Log.e("arr_MinimumValue", arr_MinimumValue[i]);
				}

				JSONArray MaximumValue = data_product
						.getJSONArray("MaximumValue");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_MaximumValue[i] = MaximumValue.getString(i);
					Log.e("arr_MaximumValue", arr_MaximumValue[i]);
				}

				JSONArray BatchType = data_product
						.getJSONArray("BatchType");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_BatchType[i] = BatchType.getString(i);
					Log.e("arr_BatchType", arr_BatchType[i]);
				}

				JSONArray ImageURL = data_product
						.getJSONArray("ImageURL");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_ImageURL[i] = ImageURL.getString(i);
					Log.e("arr_ImageURL", arr_ImageURL[i]);
				}

				JSONArray Country = data_product
						.getJSONArray("Country");
				for (int i = 0; i < SystemServiceID.length(); i++) {
					arr_Country[i] = Country.getString(i);
					Log.e("arr_Country", arr_Country[i]);
				}
				// Only rows whose service id is "32" are kept. For example, ids ["32","15","32"]
				// add the rows at indices 0 and 2.
				for (int i = 0; i < SystemServiceID.length(); i++) {
					if (arr_SystemServiceID[i].equals("32")) {
						Log.e("arr_SystemServiceID[i]", arr_SystemServiceID[i]);
						// The constructor arguments follow the same field order in which the
						// arrays were read above.
						productsetget.add(new ProductListSetterGetter(
								arr_SystemServiceID[i], arr_SystemServiceName[i],
								arr_ProductID[i],
								arr_ProductName[i], arr_ProductDescription[i],
								arr_ProductType[i], arr_BatchID[i],
								arr_BatchName[i], arr_BatchDescription[i],
								arr_MinimumValue[i], arr_MaximumValue[i],
								arr_BatchType[i],arr_ImageURL[i],arr_Country[i]));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dots started in ProfileAsyncTask.onPreExecute are stopped here, or where the
			// profile request fails.
			progressBar.stop();
			progressBar.setVisibility(View.GONE);
			if (ResponseCode.equals("000")) {
				Log.e("ResponseCode", ResponseCode);
				// The adapter is built over the shared productsetget list with the
				// product_list_adapter row layout.
				product_adapter = new ProductListAdapter(
						UserProfileProductDetail.this,
						R.layout.product_list_adapter, productsetget);
				product_list.setAdapter(product_adapter);
			} else if (ResponseCode.equals("088")) {
				Toast.makeText(
						UserProfileProductDetail.this,
						"Oh-oh! There seems some network issue, we are refreshing your view.",
						Toast.LENGTH_SHORT).show();
				// This retry has no onPreExecute, and the dots were stopped above, so no progress
				// indicator shows while it runs.
				new ProductListing().execute();
			} else {
				Log.e("ResponseCode", ResponseCode);
				Toast.makeText(UserProfileProductDetail.this,
						ResponseDescription, Toast.LENGTH_SHORT).show();
			}
		}

	}

	// CHECKING UPDATE MANUALLY.
	class AsyncUpdate extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Connectivity is checked again on the background thread, because it may have changed
			// since onCreate.
			if (!NetworkUtil.getConnectivityStatusString(UserProfileProductDetail.this)
					.equals("Not connected to Internet")) {
				try {
					// Scrapes the store page for the first softwareVersion element with a 30
					// second timeout. Only IOException is caught here; a page without the element
					// leaves newVersion as it is.
					Element version = Jsoup
							.connect(
									"https://play.google.com/store/apps/details?id="
											+ "com.quaneria.snap4air"
											+ "&hl=en")
							.timeout(30000)
							.userAgent(
									"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.referrer("http://www.google.com").get()
							.select("div[itemprop=softwareVersion]").first();
					// When no matching element is found, newVersion keeps its starting value and
					// no dialog appears.
					if (version != null) {
						newVersion = version.ownText();
					}

					Log.e("newVersion", newVersion);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any text other than "1.1.6" opens the dialog, including an older version string,
			// unless the screen has been left meanwhile.
			if (!newVersion.equals("1.1.6") && !isFinishing()) {
				// Uses the update layout's yes and no views, and their texts are replaced here
				// with "Reinstall" and "Ignore".
				dialog = new Dialog(UserProfileProductDetail.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.update);
				dialog.show();
				final TextView txt_yes = (TextView) dialog
						.findViewById(R.id.yes);
				final TextView txt_no = (TextView) dialog.findViewById(R.id.no);
				txt_yes.setText("Reinstall");
				txt_no.setText("Ignore");

				txt_yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the same store page that was scraped, using ACTION_VIEW, and then
						// closes the dialog.
						String url = "https://play.google.com/store/apps/details?id="
								+ "com.quaneria.snap4air" + "&hl=en";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						dialog.dismiss();
					}
				});
				txt_no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignore only dismisses the dialog; the check runs again the next time
						// onCreate runs.
						dialog.dismiss();
					}
				});
			}
		}

	}
}
