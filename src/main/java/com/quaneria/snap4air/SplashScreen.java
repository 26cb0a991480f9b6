/*
 * Decides where the app opens, based on the stored session flag. Logged-in users with a connection
 * get a background re-login through LoginAsyncTask, whose result routes them to the profile screen
 * or back to Login. Logged-in users who are offline go straight to Login with status "0". Everyone
 * else sees the splash layout for about five seconds on a timer thread and is then sent to the
 * carousel activity. The login fields are written in doInBackground and read in onPostExecute, and
 * onStart and onStop report the activity's lifecycle to analytics.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.quaneria.snap4air.carosel.ViewPagerStyle1Activity;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	Thread logoTimer;
	String LoginId,PublicKey,TransactionPassword,ResellerLevel,MaxLevel,AccountType,PasswordSet,ResponseCode,ResponseDescription;
	GoogleAnalytics tracker;
	SessionManager session;
	TextView txt_powered,txt_powered2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		AnalyticsHelper application = (AnalyticsHelper) getApplication();
		application.getTracker(AnalyticsHelper.TrackerName.APP_TRACKER);


		session = new SessionManager(this);

		// get Is_logged_in value
		boolean logged_in = session.isLoggedIn();

		// The logged-in branch never calls setContentView, so no layout is shown while the
		// connectivity check or background login runs.
		if(logged_in == true)
		{

			// Offline detection compares the helper's status text against this exact string, so
			// the check depends on that text matching character for character.
			if(NetworkUtil.getConnectivityStatusString(SplashScreen.this).equals("Not connected to Internet")){ 
				Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();	
				Intent login_intent = new Intent(SplashScreen.this,Login.class);
				login_intent.putExtra("status","0");
				startActivity(login_intent);
				finish();
			}
			else
			{	
				new LoginAsyncTask().execute();
			}

		}
		else
		{
			setContentView(R.layout.splash_screen);

			txt_powered = (TextView) findViewById(R.id.powered);
			txt_powered2 = (TextView) findViewById(R.id.powered2);

			SpannableString wordtoSpan = new SpannableString("  MobiFin "); 
			// In the ten-character string, the spans color characters 2–5 and 6–9 separately; the
			// two leading spaces and the trailing space stay uncolored.
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0D87C8")), 2, 6, 0);
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#EB7032")), 6, 10, 0);     
			txt_powered2.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

			logoTimer = new Thread() {
				public void run(){
					try {
						// Keep the splash visible for about five seconds
						int elapsed = 0;
						// Fifty sleeps of 100 ms make up the 5000 ms delay. An interrupt jumps to
						// the catch, so the carousel is never started.
						while(elapsed < 5000){
							sleep(100);
							elapsed = elapsed +100;
						}
						Intent login_intent = new Intent(SplashScreen.this,ViewPagerStyle1Activity.class);
						login_intent.putExtra("status","0");
						startActivity(login_intent);
						finish();	
					} catch(InterruptedException e) {
						e.printStackTrace();
					} finally{
						// Runs on both the normal and the interrupted path, so the splash activity
						// always ends once the thread finishes.
						SplashScreen.this.finish();
					}
				}
			};
			logoTimer.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
		GAServiceManager.getInstance().setLocalDispatchPeriod(8);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	/**
	 * doInBackground runs off the UI thread and fills the outer activity's fields. onPostExecute
	 * then runs on the UI thread, after those writes are done.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			Log.e("android_id",android_id);
			Log.e("session1",session.getUsername());
			// The login URL is built from the stored username and password, and the device
			// ANDROID_ID is passed alongside it in the request.
			String url = RequestResultURL.LoginData(session.getUsername(),session.getUserPassword());

			GetRequest getdata = new GetRequest();

			String login_response = getdata.getLoginRequestResult(url,android_id);

			try {
				// A malformed response or a missing key throws JSONException partway through.
				// Fields assigned before the failing key keep their new values, and the rest stay
				// as they were.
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

		@Override
		protected void onPostExecute(Void result) {
			// Putting the constant first means a null ResponseCode (from a failed parse) takes the
			// else branch to Login instead of throwing.
			if("000".equals(ResponseCode))
			{		 
				Log.e("ResponseCode",ResponseCode);
				Intent login_intent = new Intent(SplashScreen.this,UserProfileProductDetail.class);
				login_intent.putExtra("PublicKey",PublicKey);
				login_intent.putExtra("LoginId",LoginId);
				startActivity(login_intent);
				finish();
			}

			else
			{
				Log.e("ResponseCode",String.valueOf(ResponseCode));
				Intent login_intent = new Intent(SplashScreen.this,Login.class);
				login_intent.putExtra("status","0");
				startActivity(login_intent);
				finish();	
			}
			super.onPostExecute(result);
		}
	}

}
