/*
 * Takes a username and checks connectivity and emptiness on the main thread, then runs
 * ForgotAsyncTask to post a ForgotPassword form to the agent service. The background step stores
 * the reply's ResponseCode and ResponseDescription in activity fields. onPostExecute reads them on
 * the main thread: on "000" it opens Success_Password and finishes, and otherwise it toasts the
 * description. The dots bar runs from onPreExecute until onPostExecute.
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

import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.HTTPPoster;
import com.quaneria.snap4air.service.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the agent service to mail a new password for a username; on "000" opens Success_Password.
 */
public class ForgotPassword extends Activity {
	EditText et_username;
	Button btn_submit;
	DotsProgressBar progressBar;
	/**
	 * Filled by the task's background step and read in onPostExecute; they keep their previous
	 * values when a request or its parsing fails.
	 */
	String value_user, ResponseCode, ResponseDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		et_username = (EditText) findViewById(R.id.et_username);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		// Four dots animate while a request runs.
		progressBar.setDotsCount(4);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only trailing whitespace is stripped: "  bob " becomes "  bob", and a name made
				// only of spaces becomes empty and is refused below.
				value_user = et_username.getText().toString().replaceAll("\\s+$", "");
				// Matches the exact text NetworkUtil returns when no network is connected.
				if (NetworkUtil.getConnectivityStatusString(ForgotPassword.this)
						.equals("Not connected to Internet")) {
					Toast.makeText(ForgotPassword.this, "No Internet Connection",
							Toast.LENGTH_SHORT).show();
				} else if (value_user.length() == 0) {
					Toast.makeText(ForgotPassword.this, "Please enter your Username",
							Toast.LENGTH_SHORT).show();
				} else {
					new ForgotAsyncTask().execute();
				}
			}
		});
	}

	class ForgotAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The device id travels as the TerminalID header, not as a form field.
			String android_id = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("Method", "ForgotPassword"));
			form.add(new BasicNameValuePair("LoginUsername", value_user));
			try {
				JSONObject data = new JSONObject(HTTPPoster.post(HTTPPoster.AGENT_URL,
						form, android_id));
				ResponseCode = data.getString("ResponseCode");
				ResponseDescription = data.getString("ResponseDescription");
			} catch (IOException e) {
				Log.e("ForgotPassword", e.toString());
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
			// Comparing with the constant first also handles a null code left by a failed first
			// attempt.
			if ("000".equals(ResponseCode)) {
				startActivity(new Intent(ForgotPassword.this, Success_Password.class));
				finish();
			} else {
				Toast.makeText(ForgotPassword.this, ResponseDescription,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
