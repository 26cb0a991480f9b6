/*
 * Lets a signed-in user set a new password. onCreate reads the login id and public key from the
 * intent, and the stored password and transaction password from SessionManager. The submit button
 * checks the three fields locally, and valid input starts ChangePasswordAsyncTask. That task posts
 * the change off the main thread and fills ResponseCode and ResponseDescription for onPostExecute
 * to read on the UI thread. A "000" code signs the user out and opens Login; any other code shows
 * the description and re-enables the button. LoginAsyncTask signs in again with the stored
 * username and password and routes by the same code.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaneria.snap4air.service.ChangePasswordPoster;
import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity {
	Button btn_submit;
	EditText re_new_password, new_password, old_password;
	String txt_new_password, txt_re_new_password, txt_old_password,
			transaction_password, password;
	/**
	 * Written by the AsyncTasks in the background and read back in their onPostExecute.
	 */
	String login_id, public_key, ResponseCode;
	String ResponseDescription, resp;
	DotsProgressBar progressBar;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		Intent get_data = getIntent();
		public_key = get_data.getStringExtra("PublicKey");
		login_id = get_data.getStringExtra("LoginId");
		re_new_password = (EditText) findViewById(R.id.re_new_password);
		new_password = (EditText) findViewById(R.id.new_password);
		old_password = (EditText) findViewById(R.id.old_password);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		progressBar.setDotsCount(4);
		session = new SessionManager(ChangePassword.this);
		transaction_password = session.getTransactionPassword();
		password = session.getUserPassword();
		Log.e("public_key", public_key);
		Log.e("login_id", login_id);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only trailing whitespace is removed, so leading spaces stay part of the
				// password.
				txt_new_password = new_password.getText().toString()
						.replaceAll("\\s+$", "");
				txt_re_new_password = re_new_password.getText().toString()
						.replaceAll("\\s+$", "");
				txt_old_password = old_password.getText().toString()
						.replaceAll("\\s+$", "");

				// Rejects a new or repeated password of five characters or fewer, a mismatch
				// between the two, or a current password that differs from the one stored in the
				// session.
				if (txt_new_password == null || txt_re_new_password == null
						|| txt_old_password == null
						|| txt_re_new_password.length() <= 5
						|| txt_new_password.length() <= 5
						|| !txt_new_password.equals(txt_re_new_password)
						|| !txt_old_password.equals(password)) {

					// The checks run in order and only the first problem is shown. With the right
					// current password, new "abcdef" and repeat "abc", the length tests pass for
					// the new value and the mismatch message appears.
					if (txt_old_password.length() == 0) {
						Toast.makeText(getApplicationContext(),
								"Please enter your current password",
								Toast.LENGTH_SHORT).show();
					} else if (!txt_old_password.equals(password)) {
						Toast.makeText(getApplicationContext(),
								" You have entered wrong current password. ",
								Toast.LENGTH_SHORT).show();
					} else if (txt_new_password.length() == 0) {
						Toast.makeText(getApplicationContext(),
								"Please enter your New Password",
								Toast.LENGTH_SHORT).show();
					} else if (txt_new_password.length() < 6) {
						Toast.makeText(getApplicationContext(),
								"Password length should be 6 or more",
								Toast.LENGTH_SHORT).show();
					} else if (txt_re_new_password.length() == 0) {
						Toast.makeText(getApplicationContext(),
								"Please re-enter your New Password",
								Toast.LENGTH_SHORT).show();
					} else if (!txt_new_password.equals(txt_re_new_password)) {
						Toast.makeText(getApplicationContext(),
								"Password confirmation failed.",
								Toast.LENGTH_SHORT).show();

					}

				} else {
					// Disabling the button blocks a second request while this one runs.
					// onPostExecute re-enables it only after a failure.
					new ChangePasswordAsyncTask().execute();
					btn_submit.setEnabled(false);

				}

			}
		});
	}

	class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A failed request or an unreadable reply keeps these.
			ResponseCode = "";
			ResponseDescription = "Oh-oh! There seems some network issue, please try again.";
			try {

				// The request carries only the new password and the stored transaction password.
				// The current password was checked locally against the session.
				String resp = ChangePasswordPoster.doPost(login_id, txt_new_password,
						transaction_password, public_key);
				Log.e("responsedatadtadt", resp);

				// If the reply has ResponseCode but lacks ResponseDescription, the code is set but
				// the network message stays as the description.
				JSONObject resp_data = new JSONObject(resp);
				ResponseCode = resp_data.getString("ResponseCode");
				ResponseDescription = resp_data.getString("ResponseDescription");

			} catch (ClientProtocolException exception) {

				Log.e("responsedatadtadt", exception.toString());
				exception.printStackTrace();

			} catch (IOException exception) {

				Log.e("responsedatadtadt", exception.toString());
				exception.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.stop();
			progressBar.setVisibility(View.GONE);

			// Only "000" counts as success, so the empty default from a failed request falls to
			// the else branch.
			if (ResponseCode.equals("000")) {
				Toast.makeText(getApplicationContext(),
						"Password Successfully Change", Toast.LENGTH_SHORT)
						.show();
				session.logoutUser();// User Logged out & again redirecting to
										// login page
				Intent login = new Intent(ChangePassword.this, Login.class);
				login.putExtra("status", "0");
				startActivity(login);

			} else {
				Toast.makeText(getApplicationContext(), ResponseDescription,
						Toast.LENGTH_SHORT).show();
				btn_submit.setEnabled(true);
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// ANDROID_ID is sent with the GET request, whose URL is built from the stored username
			// and password.
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("session1", session.getUsername());
			String url = RequestResultURL.LoginData(session.getUsername(),
					session.getUserPassword());
			GetRequest getdata = new GetRequest();
			String login_response = getdata.getLoginRequestResult(url,
					android_id);
			// An unreadable reply keeps this: the sign-in failed.
			ResponseCode = "";

			try {
				// A reply that can't be parsed leaves login_id and public_key at their old values
				// and ResponseCode empty, which sends the user to Login.
				JSONObject data = new JSONObject(login_response);
				ResponseCode = data.getString("ResponseCode");
				Log.e("ResponseCode", ResponseCode);
				ResponseDescription = data.getString("ResponseDescription");
				login_id = data.getString("LoginId");
				public_key = data.getString("PublicKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.e("ResponseCode", ResponseCode);
			// On "000" the fresh LoginId and PublicKey go to UserProfileProductDetail; otherwise
			// Login opens with status "0". Both paths finish this screen.
			if (ResponseCode.equals("000")) {
				Log.e("ResponseCode", ResponseCode);
				Intent login_intent = new Intent(getApplicationContext(),
						UserProfileProductDetail.class);
				login_intent.putExtra("PublicKey", public_key);
				login_intent.putExtra("LoginId", login_id);
				startActivity(login_intent);
				finish();

			} else {
				Log.e("ResponseCode", ResponseCode);
				Intent login_intent = new Intent(ChangePassword.this,
						Login.class);
				login_intent.putExtra("status", "0");
				startActivity(login_intent);
				finish();

			}
			super.onPostExecute(result);
		}

	}
}
