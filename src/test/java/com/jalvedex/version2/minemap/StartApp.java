package com.jalvedex.version2.minemap;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;

/**
 * The start command's launcher, not a test: runs the app from SplashActivity under Robolectric
 * and prints the menu screen it opens.
 */
public class StartApp extends AppHost {

	@Test
	public void start() {
		SecondActivity activity = startApp();
		System.out.println("== " + activity.getActionBar().getTitle());
		LinearLayout menu = (LinearLayout) activity.findViewById(R.id.layoutScrollviewMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			System.out.println("[ " + ((Button) child).getText() + " ]");
		}
	}
}
