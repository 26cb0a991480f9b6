/*
 * Activity that only shows the contact_us layout; it reads no extras and wires no controls.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the support contact lines.
 */
public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
	}
}
