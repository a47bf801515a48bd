/*
 * Replaces Robolectric's onBackPressed for every Activity in the tests that register this shadow,
 * which AppHost does through @Config. The reflector's @Direct call runs the real framework method
 * on the activity instead of the shadow, so the fragment back stack is popped before the activity
 * finishes.
 */
package com.jalvedex.version2.minemap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Back as on a device: Robolectric's Activity.onBackPressed only finishes (robolectric#3256),
 * while the framework's pops the fragment back stack first.
 */
@Implements(Activity.class)
public class ShadowBackKey extends ShadowActivity {
	@RealObject
	Activity activity;

	@Implementation
	protected void onBackPressed() {
		reflector(ActivityReflector.class, activity).onBackPressed();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onBackPressed();
	}
}
