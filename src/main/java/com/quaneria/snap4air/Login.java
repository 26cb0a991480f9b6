/*
 * Signs a user in against the remote service and hands the returned PublicKey and LoginId to
 * UserProfileProductDetail. The submit button checks connectivity and empty fields, stores the
 * typed credentials in SessionManager and starts LoginAsyncTask, which builds its request from
 * those stored values. When the session already reports a login, Login2AsyncTask repeats the
 * sign-in silently with the stored credentials as soon as the screen opens. Both tasks write the
 * parsed reply into the activity's fields in the background, and onPostExecute reads them back
 * after doInBackground has finished.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	/**
	 * Shared between the UI thread and the tasks: doInBackground fills the reply fields and
	 * onPostExecute reads them. status is "1" when the session reports a login and "0" otherwise.
	 */
	String value_user, value_pass, LoginId, ResponseCode, ResponseDescription,
			PublicKey, TransactionPassword, ResellerLevel, MaxLevel,
			AccountType, PasswordSet, status = "0";
	EditText et_username, et_pass;
	Button btn_submit;
	TextView txt_signup, txt_forgot_pass, txt_powered, txt_powered2;
	SessionManager session;
	NetworkUtil net_availablity;
	DotsProgressBar progressBar;
	LinearLayout layout_signup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		session = new SessionManager(Login.this);
		session.isLoggedIn();
		layout_signup = (LinearLayout) findViewById(R.id.layout_signup);
		txt_signup = (TextView) findViewById(R.id.txt_signup);
		txt_forgot_pass = (TextView) findViewById(R.id.txt_forgot_pass);
		txt_forgot_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent forgot_intent = new Intent(getApplicationContext(),
						ForgotPassword.class);
				startActivity(forgot_intent);
			}
		});
		// The span runs from 0 to 11, so it colours " SignUp Now" and leaves the last space of the
		// 12-character text unstyled.
		SpannableString signup_text = new SpannableString(" SignUp Now ");
		signup_text.setSpan(new ForegroundColorSpan(Color.parseColor("#5EB3DE")),
				0, 11, 0);
		txt_signup.setText(signup_text);
		net_availablity = new NetworkUtil();

		session = new SessionManager(this);
		boolean logged_in = session.isLoggedIn();

		et_pass = (EditText) findViewById(R.id.et_pass);
		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		progressBar.setDotsCount(4);
		// The extra read here is replaced just below by the session flag, so only isLoggedIn
		// decides the value that is used.
		status = getIntent().getStringExtra("status");

		if (logged_in) {
			status = "1";
		} else {
			status = "0";
		}
		txt_powered = (TextView) findViewById(R.id.login_powered);
		txt_powered2 = (TextView) findViewById(R.id.login_powered2);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_username = (EditText) findViewById(R.id.et_username);

		// A stored username is filled in and focus moves to the password field with the keyboard
		// kept open, so a returning user only types the password.
		if (session.getUsername() != null) {

			et_username.setText(session.getUsername());

			if (et_pass.requestFocus()) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
		et_pass = (EditText) findViewById(R.id.et_pass);
		String versionName = "1.1.6";
		Log.e("version", "Ver. " + versionName);
		// Spans [0,3) and [4,7) colour characters 0 to 2 and 4 to 6 of the label in two colours;
		// the version text after them keeps the default colour.
		SpannableString mobifin = new SpannableString(" MobiFin" + " (Ver. "
				+ versionName + ")");
		mobifin.setSpan(new ForegroundColorSpan(Color.parseColor("#0D87C8")),
				0, 3, 0);
		mobifin.setSpan(new ForegroundColorSpan(Color.parseColor("#EB7032")),
				4, 7, 0);
		txt_powered2.setText(mobifin, TextView.BufferType.SPANNABLE);

		Log.e("status", status);

		// Already logged in: sign in again silently with the stored credentials
		if (!status.equals("0")) {

			// The silent sign-in needs the network; when offline only a toast is shown and the
			// form stays usable.
			if ((NetworkUtil.getConnectivityStatusString(Login.this)
					.equals("Not connected to Internet"))) {
				Toast.makeText(Login.this, "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			} else {
				new Login2AsyncTask().execute();
			}
		}

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Only trailing whitespace is stripped, so " user  " becomes " user"; leading
				// spaces stay and count towards the non-empty check.
				value_user = et_username.getText().toString()
						.replaceAll("\\s+$", "");
				value_pass = et_pass.getText().toString()
						.replaceAll("\\s+$", "");

				if ((NetworkUtil.getConnectivityStatusString(Login.this)
						.equals("Not connected to Internet"))) {
					Toast.makeText(Login.this, "No Internet Connection",
							Toast.LENGTH_SHORT).show();

				} else {
					if (value_user.length() == 0) {
						Toast.makeText(Login.this, "Please enter your Username",
								Toast.LENGTH_SHORT).show();
					} else if (value_pass.length() == 0) {
						Toast.makeText(Login.this, "Please enter your Password",
								Toast.LENGTH_SHORT).show();
					} else {
						// The credentials are stored before the task starts because LoginAsyncTask
						// builds its URL from session.getUsername and getUserPassword, not from
						// the text fields.
						session.createUSERLoginSession(value_user, value_pass);
						new LoginAsyncTask().execute();

					}
				}
			}

		});

		txt_signup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signup_intent = new Intent(getApplicationContext(),
						Signup.class);
				startActivity(signup_intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		status = "0";
		finish();

	}

	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The device's ANDROID_ID is passed to GetRequest together with the URL built from the
			// stored credentials.
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("android_id", android_id);

			String url = RequestResultURL.LoginData(session.getUsername(),
					session.getUserPassword());
			GetRequest getdata = new GetRequest();
			String login_response = getdata.getLoginRequestResult(url,
					android_id);
			// An unreadable reply keeps these: the sign-in failed.
			ResponseCode = "";
			ResponseDescription = "Oh-oh! There seems some network issue, please try again.";

			try {
				// Each getString throws JSONException when its key is missing, so values read
				// before the missing key are kept and later ones are not. The transaction password
				// is saved to the session as soon as it is parsed.
				JSONObject data = new JSONObject(login_response);
				ResponseCode = data.getString("ResponseCode");

				ResponseDescription = data.getString("ResponseDescription");
				LoginId = data.getString("LoginId");
				PublicKey = data.getString("PublicKey");
				TransactionPassword = data.getString("TransactionPassword");
				session.SetTransactionPassword(TransactionPassword);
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

			// ResponseCode is never null here because doInBackground sets it to an empty string
			// first, so an unreadable reply falls to the last branch and shows the default network
			// message.
			if (ResponseCode.equals("000")) {

				Log.e("ResponseCode", ResponseCode);
				session.createUSERLoginSession(value_user, value_pass);
				Intent login_intent = new Intent(getApplicationContext(),
						UserProfileProductDetail.class);

				// NEW_TASK with CLEAR_TOP closes any screens above an existing profile instance in
				// the task, and finish removes this screen so back does not return to the form.
				login_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				login_intent.putExtra("PublicKey", PublicKey);
				login_intent.putExtra("LoginId", LoginId);
				startActivity(login_intent);
				finish();

			} else if (ResponseCode.equals("088")) {

				// Server asks for a retry
				Toast.makeText(
						Login.this,
						"Oh-oh! There seems some network issue, we are refreshing your view.",
						Toast.LENGTH_SHORT).show();
				// A new task object is needed because an AsyncTask runs only once. Each retry
				// repeats the whole request, and a new one starts for every "088" reply.
				new LoginAsyncTask().execute();

			}

			else {
				Toast.makeText(Login.this, ResponseDescription,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Silent variant used at startup. It shows no progress dots, sets no Intent flags and calls
	 * getRequestResult rather than getLoginRequestResult. On any code other than "000" nothing is
	 * shown, which leaves the form for a manual sign-in.
	 */
	class Login2AsyncTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);

			String url = RequestResultURL.LoginData(session.getUsername(),
					session.getUserPassword());
			GetRequest getdata = new GetRequest();
			String login_response = getdata.getRequestResult(url,
					android_id);
			// An unreadable reply keeps this: the sign-in failed.
			ResponseCode = "";

			try {
				JSONObject data = new JSONObject(login_response);
				ResponseCode = data.getString("ResponseCode");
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
			if (ResponseCode.equals("000")) {

				Log.e("ResponseCode", ResponseCode);
				// The stored credentials are written back unchanged, since value_user and
				// value_pass are still unset when this task runs from onCreate.
				session.createUSERLoginSession(session.getUsername(), session.getUserPassword());
				Intent login_intent = new Intent(getApplicationContext(),
						UserProfileProductDetail.class);

				login_intent.putExtra("PublicKey", PublicKey);
				login_intent.putExtra("LoginId", LoginId);

				startActivity(login_intent);
				finish();

			}

			super.onPostExecute(result);
		}
	}
}
