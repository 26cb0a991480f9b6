/*
 * Stand-in for Google Analytics v3's GoogleAnalytics, which is not served here: the app only
 * names the type.
 */
package com.google.analytics.tracking.android;

public class GoogleAnalytics {
}
