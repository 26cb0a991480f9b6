package com.quaneria.snap4air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quaneria.snap4air.service.NetworkChangeReceiver;
import com.quaneria.snap4air.service.RequestResultURL;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServiceTest extends AppTest {

	@Test
	public void connectivityChangesReachTheReceiver() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(change);
		assertEquals(1, receivers.size());
		assertEquals(NetworkChangeReceiver.class, receivers.get(0).getClass());
		receivers.get(0).onReceive(app(), change);
	}

	@Test
	public void theApplicationHandsOutOneAppTracker() {
		AnalyticsHelper application = (AnalyticsHelper) RuntimeEnvironment.getApplication();
		assertSame(application.getTracker(AnalyticsHelper.TrackerName.APP_TRACKER),
				application.getTracker(AnalyticsHelper.TrackerName.APP_TRACKER));
	}

	@Test
	public void serviceUrlsCarryThePasswordMd5AndTheChecksums() {
		String service = "https://service.example/WebService/iTopUp/agentmobile.php/";
		assertEquals(service + "MobileAuthentication/LoginUsername/demo/LoginPassword/"
				+ "6e9bece1914809fb8493146417e722f6/Checksum/d33c44f580ded8581d9710dc95114db3",
				RequestResultURL.LoginData("demo", "demo1234"));
		assertEquals(service + "GetPersonalInfo/LoginId/1001/Checksum/5b6111cea025ea9215a336f65fa2d393",
				RequestResultURL.UserProfile_url("1001", "key42"));
		assertEquals(service + "ProductDetails/LoginId/1001/Checksum/5b6111cea025ea9215a336f65fa2d393",
				RequestResultURL.Product_detail_url("1001", "key42"));
	}
}
