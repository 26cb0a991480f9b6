package com.quaneria.snap4air;

import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue for Robolectric: appcompat's TintResources hand the framework the JVM's system class
 * loader, which under Robolectric holds a second, foreign copy of the framework. Drawables named
 * by class (such as the progress dialog's spinner) are loaded from the sandbox instead, as the
 * device's boot class path would.
 */
@Implements(className = "android.graphics.drawable.DrawableInflater", isInAndroidSdk = false)
public class ShadowDrawableInflater {

	@Implementation
	protected Drawable inflateFromClass(String className) throws Exception {
		return Class.forName(className, true, Drawable.class.getClassLoader())
				.asSubclass(Drawable.class).getConstructor().newInstance();
	}
}
