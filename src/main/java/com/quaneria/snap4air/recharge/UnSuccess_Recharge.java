/*
 * Screen shown when a recharge does not go through. It displays the message, pincode and date
 * passed in the intent, a "Try Again" link, and a support paragraph whose "Contact Now" words open
 * the contact screen. Try Again and the back key both reopen the PIN recharge screen with the
 * values this screen received and then close it. The home button instead signs the stored user in
 * again with LoginAsyncTask, which calls the login service off the main thread and keeps the
 * parsed reply in activity fields. On code 000 the task opens the profile screen with the login id
 * and public key, on 088 it retries, and otherwise it shows the reply's description.
 */
package com.quaneria.snap4air.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.ContactUs;
import com.quaneria.snap4air.R;
import com.quaneria.snap4air.UserProfileProductDetail;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnSuccess_Recharge extends Activity {

    Button back_home;
    TextView txt_audit, txt_time,txt_message,txt_support;
    String pincode, date_recharge, number,message;
    String data_activity,ConfirmationCode,ProviderResponse,str_ProviderResponse,TopUpAmount;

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
        setContentView(R.layout.unsuccess_screen_recharge);
        session = new SessionManager(this);
        Intent get_data = getIntent();
        data_activity = get_data.getStringExtra("activity");
        pincode = get_data.getStringExtra("pincode");
        date_recharge = get_data.getStringExtra("date_recharge");
        number = get_data.getStringExtra("number");
        message = get_data.getStringExtra("message");

        // The pinrecharge and pinlist sources both carry the same three extras; for any other
        // source the pin fields stay null and are forwarded as null. The activity extra must be
        // present, since equals is called on it.
        if (data_activity.equals("pinrecharge")) {
            pin_ConfirmationCode = get_data.getStringExtra("ConfirmationCode");
            pin_ProviderResponse = get_data.getStringExtra("ProviderResponse");
            pin_TopUpAmount = get_data.getStringExtra("TopUpAmount");
        }
        if (data_activity.equals("pinlist")) {
            pin_ConfirmationCode = get_data.getStringExtra("ConfirmationCode");
            pin_ProviderResponse = get_data.getStringExtra("ProviderResponse");
            pin_TopUpAmount = get_data.getStringExtra("TopUpAmount");
        }


        back_home = (Button) findViewById(R.id.back_home);
        txt_audit = (TextView) findViewById(R.id.txt_audit);
        txt_message= (TextView) findViewById(R.id.message);
        txt_time= (TextView) findViewById(R.id.txt_time);
        txt_support= (TextView) findViewById(R.id.txt_support);

        final TextView try_again = (TextView)findViewById(R.id.txt_try);
        SpannableString content = new SpannableString("Try Again");
        // The underline covers all nine characters of "Try Again", so the whole label reads as a
        // link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        try_again.setText(content);
        try_again.setTextColor(Color.parseColor("#28A8E0"));
        txt_message.setText(message);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same values this screen received, plus the source activity name, are handed
                // to PinRecharge; onBackPressed builds the identical intent.
                Intent pin_recharge = new Intent(getApplicationContext(), PinRecharge.class);
                pin_recharge.putExtra("ConfirmationCode", pin_ConfirmationCode);
                pin_recharge.putExtra("ProviderResponse", pin_ProviderResponse);
                pin_recharge.putExtra("TopUpAmount", pin_TopUpAmount);
                pin_recharge.putExtra("pincode", pincode);
                pin_recharge.putExtra("number", number);
                pin_recharge.putExtra("activity", data_activity);
                startActivity(pin_recharge);
                // Finishing here removes this screen, so going back from PinRecharge does not
                // return to it.
                finish();
            }
        });


        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this exact status string blocks the call; any other status from NetworkUtil
                // starts a login.
                if (NetworkUtil.getConnectivityStatusString(UnSuccess_Recharge.this).equals("Not connected to Internet")) {
                    Toast.makeText(UnSuccess_Recharge.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                } else {
                    new LoginAsyncTask().execute();
                }
              
            }
        });


        String support_message = "Our technical support teams stand ready to assist you with all of your technical questions regarding your mobile recharge. Contact Now. ";
        // LinkMovementMethod is what lets the ClickableSpan added below receive taps.
        txt_support.setMovementMethod(LinkMovementMethod.getInstance());
        txt_support.setText(support_message, TextView.BufferType.SPANNABLE);
        SpannableString support_text = new SpannableString(support_message);
        // Indices 123 to 134 cover the 11 characters of "Contact Now", which begins right after
        // the 123 characters ending in "recharge. "; any change to the message text means
        // recomputing these offsets here and in the clickable span.
        support_text.setSpan(new ForegroundColorSpan(Color.parseColor("#0098da")), 123, 134, 0);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
        // relies on.
        txt_support.setText(support_text, TextView.BufferType.SPANNABLE);
        Spannable support_spannable = (Spannable) txt_support.getText();
        // "Contact Now" opens the contact screen
        ClickableSpan contact_link = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The background turns white on tap and the contact screen opens on top; this
                // screen stays open underneath.
                txt_support.setBackgroundColor(Color.WHITE);
                Intent contact = new Intent(getApplicationContext(), ContactUs.class);
                startActivity(contact);


            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link range from growing if text is inserted at either
        // edge.
        support_spannable.setSpan(contact_link, 123, 134, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The audit field shows the pincode extra, since no audit number is read from the intent
        // here.
        txt_audit.setText(pincode);
        txt_time.setText(date_recharge);


    }


    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the PIN recharge screen is still
        // started afterwards with the same extras as Try Again.
        super.onBackPressed();
        Intent pin_recharge = new Intent(getApplicationContext(), PinRecharge.class);
        pin_recharge.putExtra("ConfirmationCode", pin_ConfirmationCode);
        pin_recharge.putExtra("ProviderResponse", pin_ProviderResponse);
        pin_recharge.putExtra("TopUpAmount", pin_TopUpAmount);
        pin_recharge.putExtra("pincode", pincode);
        pin_recharge.putExtra("number", number);
        pin_recharge.putExtra("activity", data_activity);
        startActivity(pin_recharge);
        finish();


    }

//login webservice call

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
                Toast.makeText(UnSuccess_Recharge.this, "Oh-oh! There seems some network issue, we are refreshing your view.", Toast.LENGTH_SHORT).show();
                // Each 088 reply starts a new task, so the login repeats for as long as the server
                // keeps answering 088.
                new LoginAsyncTask().execute();
            } else {
                Log.e("ResponseCode", ResponseCode);
                Toast.makeText(UnSuccess_Recharge.this, ResponseDescription, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }


    }

}
