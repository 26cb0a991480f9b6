/*
 * Shows the success_password layout and leads only to Login. Both the login button and the back
 * key start Login and finish this activity, so returning from Login does not come back here.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Success_Password extends Activity {

	Button btn_login ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_password);
		
		btn_login =  (Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent login_intent = new Intent(Success_Password.this.getApplicationContext(),Login.class);
				startActivity(login_intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
	super.onBackPressed();
	 Intent login_intent = new Intent(getApplicationContext(),Login.class);
	 startActivity(login_intent);
	finish();
	}

}
