/*
 * Registers a new user from a form with first name, last name, email and mobile number. The submit
 * button checks the fields in order. It either shows a toast for the first problem it finds or
 * starts SignupAsyncdata. That task builds extra values on the main thread, posts everything off
 * it, and then reads the JSON reply. Code "000" goes back to the login screen after a pause, while
 * "506" and all other codes show a toast. Form values and generated values reach the task only
 * through activity fields, so the click handler must set them before the task starts.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.service.DotsProgressBar;

import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Activity {

	TextView txt_login, txt_mobifin;
	LinearLayout layout_login;
	EditText et_name, et_last_name, et_email, et_mobile_number, et_password,
			et_re_password;
	String str_et_name, str_et_last_name, str_et_email, str_et_mobile_number;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	Button btn_submit;
	DotsProgressBar progressBar;
	String signup_data_response,android_id,imei,id_number,user_name;
	
	/**
	 * The signup endpoint that the task posts to.
	 */
	String ResponseCode,ResponseDescription,url = "https://topup-admin.example/WebService/iTopUp/distributormobile.php";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		txt_login = (TextView) findViewById(R.id.txt_login);
		layout_login = (LinearLayout) findViewById(R.id.layout_login);
		txt_mobifin = (TextView) findViewById(R.id.txt_mobifin);
		// The last-name field is the view with ID et_username.
		et_last_name = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		// The dots bar is given 4 dots here and is only started and shown while a request runs.
		progressBar.setDotsCount(4);
		
		
		et_name = (EditText) findViewById(R.id.et_name);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		// login-now text
		SpannableString login_text = new SpannableString(" Login Now ");
		// End index 10 excludes the last character, so the leading space and "Login Now" are
		// coloured and the trailing space is not.
		login_text.setSpan(new ForegroundColorSpan(Color.parseColor("#5EB3DE")), 0,
		10, 0);
		txt_login.setText(login_text);
		
		// two-coloured logo text
		SpannableString logo_text = new SpannableString(" PayTeam ");
	    // Characters 0–3 take the first colour and 4–7 the second, and the final character keeps
	    // the default.
	    logo_text.setSpan(new ForegroundColorSpan(Color.parseColor("#0D87C8")), 0, 4, 0);
	    logo_text.setSpan(new ForegroundColorSpan(Color.parseColor("#EB7032")), 4, 8, 0);
	    txt_mobifin.setText(logo_text, TextView.BufferType.SPANNABLE);

		
		// layout login onclick
		layout_login.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// The signup screen is finished so it does not stay behind the login screen.
				Intent login_intent = new Intent(getApplicationContext(),
						Login.class);
				startActivity(login_intent);
				finish();
			}
		});

		// button submit onclick
		btn_submit.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// getCurrentFocus() supplies the window token, so a view must hold focus when
					// the button is pressed.
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

					
					// "\\s+$" strips trailing whitespace only, so "Ada  " becomes "Ada" while "
					// Ada" is kept as it is.
					str_et_name = et_name.getText().toString().replaceAll("\\s+$", "");
					str_et_last_name = et_last_name.getText().toString().replaceAll("\\s+$", "");
					str_et_email = et_email.getText().toString().replaceAll("\\s+$", "");
					
					// The mobile number is not trimmed, so spaces count toward its 10–11 character
					// limit.
					str_et_mobile_number = et_mobile_number.getText().toString();
					
					Log.e("str_et_name",str_et_name);
					Log.e("str_et_last_name",str_et_last_name);
					Log.e("str_et_email",str_et_email);
					Log.e("str_et_mobile_number",str_et_mobile_number);

					
					
					// Every check must pass at once; each else-if below reports only the first
					// failing check, in the order name, last name, email, mobile.
					if (str_et_name.length() > 0 && str_et_last_name.length() > 0 && validateEmail(str_et_email) && str_et_mobile_number != null && str_et_mobile_number.length() < 12 && str_et_mobile_number.length() > 9) 
					{
						new SignupAsyncdata().execute();
					} 
					else if (str_et_name.length() == 0) 
					{
						Toast.makeText(Signup.this, " Please enter your first name",Toast.LENGTH_SHORT).show();
					} 
					else if (str_et_last_name.length() == 0) 
					{
						Toast.makeText(Signup.this, " Please enter your last name",Toast.LENGTH_LONG).show();

					} 
					else if (str_et_email.length() == 0) 
					{
						Toast.makeText(Signup.this, " Please enter your email address",Toast.LENGTH_LONG).show();

					}
					else if (!validateEmail(str_et_email)) 
					{
						Toast.makeText(Signup.this, " Please enter your correct email address",Toast.LENGTH_LONG).show();

					} 
					else if (et_mobile_number.length() == 0) 
					{
						Toast.makeText(Signup.this, " Please enter your mobile number",Toast.LENGTH_LONG).show();

					} 
					else if (str_et_mobile_number.length() > 11) 
					{
						Toast.makeText(Signup.this, " Mobile number length should be 10 or 11 digits",Toast.LENGTH_LONG).show();

					} 
					else if (str_et_mobile_number.length() < 10) 
					{
						Toast.makeText(Signup.this, " Mobile number length should be 10 or 11 digits",Toast.LENGTH_LONG).show();
					}

			}
		});

	}



	@Override
	public void onBackPressed() {

		// After the default Back handling, the login screen is opened and this screen finished.
		super.onBackPressed();
		Intent login_intent = new Intent(getApplicationContext(), Login.class);
		startActivity(login_intent);
		finish();

	}

	public static boolean validateEmail(String email) 
	{
		// The pattern is compiled on every call, and it must match the whole string, not just a
		// part of it.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	String randomgenerate(int low, int high) 
	{

		Random r = new Random();
		// nextInt(high - low) + low gives low to high-1, e.g. (1000, 9999) yields 1000–9998. high
		// must be greater than low, or nextInt throws IllegalArgumentException.
		int Ran = r.nextInt(high - low) + low;

		return String.valueOf(Ran);
	}
	
	String trimeightCharacters(String text, int length) 
	{
		// substring throws StringIndexOutOfBoundsException if text is shorter than length.
		Log.e("length trim" + String.valueOf(length), text.substring(0, length));
		return text.substring(0, length);
	}
	
	class SignupAsyncdata extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
			
			// Joins first and last name with one space, so "Ada" and "Lee" give "Ada Lee".
			user_name = str_et_name+" "+str_et_last_name;
			
			
			android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
			
			// An 8-digit and a 7-digit random number are concatenated into a 15-character string,
			// e.g. "12345678" + "1234567".
			imei = randomgenerate(10000000,99999999) +""+ randomgenerate(1000000,9999999);
			Log.e("imei",imei);
			
			// A 4-digit and a 3-digit random number are concatenated into a 7-character string.
			id_number = randomgenerate(1000,9999) +""+ randomgenerate(100,999);
			Log.e("id_number",id_number);
			
		}

		@Override
		protected Void doInBackground(Void... params) 
			{
			// A failed request hands on "", which is no reply.
			signup_data_response = "";
			try 
			{
				
					// The nine values are passed by position from the fields set by the click
					// handler and by onPreExecute.
					signup_data_response = SignupPoster.doPost(url,user_name,str_et_name,str_et_last_name,str_et_mobile_number,str_et_email,android_id,imei,id_number);
					Log.e("signup_data_response",signup_data_response);
					
			} 
			catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressBar.stop();
			progressBar.setVisibility(View.GONE);
			
			try 
			{
				// A parse failure lands in the catch blocks below; an unreadable reply is shown as
				// a failed request.
				JSONObject resp_data = new JSONObject(signup_data_response);
				
				// getString throws JSONException if either key is missing, which gives the
				// network-issue toast.
				ResponseCode = resp_data.getString("ResponseCode");
				ResponseDescription = resp_data.getString("ResponseDescription");
			
				Log.e("ResponseCode", ResponseCode);
				Log.e("ResponseDescription", ResponseDescription);
				
				if(ResponseCode.equals("000"))
				{
					Toast.makeText(Signup.this, "Congrats! Your credentials has been mailed to you.",Toast.LENGTH_LONG).show();
					
					// The 2-second wait runs on a separate thread, so the main thread stays free
					// while the toast shows.
					Thread toRun = new Thread(){ 
					    public void run() 
					    { 
					        try { 
								
					            sleep(2000);
								
					            Intent login_intent = new Intent(getApplicationContext(), Login.class);
					    		// NEW_TASK is added because the activity is started from the
					    		// application context; CLEAR_TOP removes any activities above an
					    		// existing login screen.
					    		login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	    login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    		startActivity(login_intent);
					    		finish();  
					            
					        } 
					        catch (InterruptedException e) 
					        { 
					            e.printStackTrace(); 
					        } 
					    } 
					}; 
					
					toRun.start();
					
				}
				
				
				else if(ResponseCode.equals("506"))
				{
					// "506" gets a fixed message about the name already being taken instead of the
					// server's description.
					Toast.makeText(Signup.this, "Someone already exists with the name you have entered, please try a bit different one.",Toast.LENGTH_LONG).show();
				}
				
				
				else
				{
					Toast.makeText(Signup.this, ResponseDescription,Toast.LENGTH_SHORT).show();
				}
				
				
				
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				Toast.makeText(Signup.this, "Oh-oh! There seems some network issue, please try again.",Toast.LENGTH_SHORT).show();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
	}

}
