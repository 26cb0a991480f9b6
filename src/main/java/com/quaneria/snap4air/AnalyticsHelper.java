/*
 * Keeps one EasyTracker per TrackerName for the app, creating it on the first request and reusing
 * it after that. Since APP_TRACKER is the only name, the map holds at most one entry.
 */
package com.quaneria.snap4air;

import android.app.Application;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

/**
 * The application: hands out one analytics tracker per tracker name.
 */
public class AnalyticsHelper extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, EasyTracker> mTrackers = new HashMap<TrackerName, EasyTracker>();

	public synchronized EasyTracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, EasyTracker.getInstance(this));
		}
		return mTrackers.get(trackerId);
	}
}
