/*
 * Shows a three-page swipe carousel and a login button that opens Login with status "0" and closes
 * the carousel.
 */
package com.quaneria.snap4air.carosel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.quaneria.snap4air.Login;
import com.quaneria.snap4air.R;

/**
 * The first-run carousel: SplashOne pages to swipe through, and a button on to Login.
 */
public class ViewPagerStyle1Activity extends FragmentActivity {
	static final int PAGES = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_style1);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The position is ignored, so every page is a new SplashOne built the same way;
				// FragmentPagerAdapter asks for a page only when it has not yet created it.
				return SplashOne.newInstance(ViewPagerStyle1Activity.this);
			}

			@Override
			public int getCount() {
				return PAGES;
			}
		});

		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent login_intent = new Intent(ViewPagerStyle1Activity.this, Login.class);
				login_intent.putExtra("status", "0");
				startActivity(login_intent);
				// Finishing removes the carousel from the back stack, so Back from Login does not
				// return here.
				finish();
			}
		});
	}
}
