/*
 * Prints the action bar title and each menu button's text, in order, to standard output, after the
 * same start-up path the tests use.
 */
package com.jalvedex.version2.minemap;

import android.widget.Button;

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
		for (Button button : menuButtons(activity))
			System.out.println("[ " + button.getText() + " ]");
	}
}
