/*
 * Stand-in for Google Analytics v3's GAServiceManager, which is not served here: there is
 * nothing to dispatch, so the dispatch period is taken and ignored.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
	}
}
