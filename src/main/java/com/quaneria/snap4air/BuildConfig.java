package com.quaneria.snap4air;

public final class BuildConfig {
	/**
	 * <code>true</code> if this build is for debug.
	 */
	public static final boolean DEBUG = false;
}
