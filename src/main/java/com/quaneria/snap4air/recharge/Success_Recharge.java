/*
 * Confirmation screen for a recharge that went through: it reads the number, top-up amount, audit
 * number and date from the launching intent and shows them, with the amount in blue. Leaving the
 * screen by the home button or the back key signs the stored user in again through LoginAsyncTask.
 * That task reads the saved username and password from SessionManager, calls the login service off
 * the main thread and keeps the parsed reply in activity fields. On code 000 it opens the profile
 * screen with the login id and public key and closes this one, on 088 it retries, and on any other
 * code it shows the reply's description.
 */
package com.quaneria.snap4air.recharge;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.R;
import com.quaneria.snap4air.UserProfileProductDetail;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Success_Recharge extends Activity {

    Button back_home;
    TextView txt_amount, mob_number, txt_audit, txt_time;
    String pincode, date_recharge, number,AuditNo,TopUpAmount,message;
    String data_activity;

    //login data variable
    String ResponseCode, ResponseDescription;
    /**
     * Written from the login reply in doInBackground and read in onPostExecute, which AsyncTask
     * runs on the main thread after doInBackground has returned.
     */
    String LoginId, PublicKey, TransactionPassword, ResellerLevel, MaxLevel, AccountType, PasswordSet;
    SessionManager session;

    //pin data
    String pin_ConfirmationCode, pin_ProviderResponse, pin_TopUpAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_screen_recharge);

        final Intent get_data = getIntent();
        session = new SessionManager(this);
        data_activity = get_data.getStringExtra("activity");
        AuditNo= get_data.getStringExtra("AuditNo");
        TopUpAmount= get_data.getStringExtra("TopUpAmount");

        number = get_data.getStringExtra("number");
        pincode = get_data.getStringExtra("pincode");
        Log.e("pincode", pincode);
        // A leading zero is dropped before display, so "0123" is shown as "123"; number must be
        // non-null and non-empty here.
        if(trimOneCharacters(number).equals("0"))
        {
            number= number.substring(1);
        }
        date_recharge = get_data.getStringExtra("date_recharge");
        back_home = (Button) findViewById(R.id.back_home);
        txt_amount = (TextView) findViewById(R.id.txt_amount);
        mob_number = (TextView) findViewById(R.id.mob_number);
        txt_audit = (TextView) findViewById(R.id.txt_audit);
        txt_time = (TextView) findViewById(R.id.txt_time);
        // This plain text is replaced a few lines below by the spanned version of the same string.
        txt_amount.setText("Your recharge of \u20a6" + TopUpAmount+ " for");


        SpannableString amount_text = new SpannableString("Your recharge of \u20a6" + TopUpAmount+ " for");
        // The span starts at 17, the length of "Your recharge of ", and ends 4 before the end so "
        // for" stays uncoloured; with TopUpAmount "500" the text has 25 characters and indices 17
        // to 21 cover the naira sign and "500".
        amount_text.setSpan(new ForegroundColorSpan(Color.parseColor("#0098da")), 17, amount_text.length() - 4, 0);
        txt_amount.setText(amount_text, TextView.BufferType.SPANNABLE);
        mob_number.setText(number);
        txt_audit.setText(AuditNo);
        txt_time.setText(date_recharge);

        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this exact status string blocks the call; any other status from NetworkUtil
                // starts a login.
                if (NetworkUtil.getConnectivityStatusString(Success_Recharge.this).equals("Not connected to Internet")) {
                    Toast.makeText(Success_Recharge.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                } else {
                    new LoginAsyncTask().execute();
                }
              
            }
        });
    }

    public void onBackPressed() {
        // navigate to your home screen
        super.onBackPressed();
        // super.onBackPressed finishes this activity first, but the login task still runs and on
        // code 000 opens the profile screen.
        if (NetworkUtil.getConnectivityStatusString(Success_Recharge.this).equals("Not connected to Internet")) {
            Toast.makeText(Success_Recharge.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

        } else {
            new LoginAsyncTask().execute();
        }
    }
/*
* substring return first character of number
* */
    String trimOneCharacters(String text) {
        // substring(0, 1) throws StringIndexOutOfBoundsException when text is empty.
        Log.e("text.substring(0, 1)", text.substring(0, 1));
        return text.substring(0, 1);
    }

    //webservice call for login
    class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The device's ANDROID_ID is passed to the login request together with the URL built
            // from the stored username and password.
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.e("session1", session.getUsername());

            String url = RequestResultURL.LoginData(session.getUsername(), session.getUserPassword());
            GetRequest getdata = new GetRequest();
            String login_response = getdata.getLoginRequestResult(url, android_id);
            // An unreadable reply keeps these: the sign-in failed.
            ResponseCode = "";
            ResponseDescription = "Oh-oh! There seems some network issue, please try again.";

            try {
                JSONObject data = new JSONObject(login_response);

                // A missing key throws JSONException and stops parsing at that key, so later
                // fields keep their earlier values even if ResponseCode was already read.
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

        @Override
        protected void onPostExecute(Void result) {
            Log.e("ResponseCode", ResponseCode);
            // The empty code left by an unreadable reply matches neither 000 nor 088 and falls to
            // the last branch, which shows the default description.
            if (ResponseCode.equals("000")) {
                Log.e("ResponseCode", ResponseCode);
                Intent login_intent = new Intent(getApplicationContext(), UserProfileProductDetail.class);
                login_intent.putExtra("PublicKey", PublicKey);
                login_intent.putExtra("LoginId", LoginId);
                startActivity(login_intent);
                finish();

            } else if (ResponseCode.equals("088")) {
                Toast.makeText(Success_Recharge.this, "Oh-oh! There seems some network issue, we are refreshing your view.", Toast.LENGTH_SHORT).show();
                // Each 088 reply starts a new task, so the login repeats for as long as the server
                // keeps answering 088.
                new LoginAsyncTask().execute();
            } else {
                Log.e("ResponseCode", ResponseCode);
                Toast.makeText(Success_Recharge.this, ResponseDescription, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }


    }

}
