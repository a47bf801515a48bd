/*
 * Checks start-up against the seeded server: the menu buttons built from the tabs, the action bar
 * color, and the ad settings read into Utils. It then points the Parse client at a local port with
 * nothing expected to listen there, and checks that the splash reports the failure and stays on
 * screen.
 */
package com.jalvedex.version2.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartupTest extends AppHost {

	@Test
	public void startUpLoadsTabsAndAdSettingsThenShowsTheMenu() {
		SecondActivity activity = startApp();

		List<String> buttons = new ArrayList<String>();
		for (Button button : menuButtons(activity))
			buttons.add(button.getText().toString());
		// The tab of Type 0 gets no button.
		assertEquals(Arrays.asList("New Maps", "Hot Maps", "Adventure Maps", "Survival Maps", "Creation Maps"), buttons);
		// Finds the action bar's container by its framework id and reads its background from the
		// private mBackground field by reflection.
		View bar = activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("action_bar_container", "id", "android"));
		assertEquals(0xff5ba036, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());

		// The ads rows: Type 0 Admob, 1 StartApp, 2 Appnext, -1 MAX_COUNT_EVENT.
		assertEquals("ca-app-pub-0000/1111", Utils.ADMOB_FULL);
		assertEquals(0, Utils.ADMOB);
		assertEquals("100000001", Utils.STARTAPP_DEV);
		assertEquals(1, Utils.STARTAPP);
		assertEquals("appnext-placement-1", Utils.APPNEXT_ID);
		assertEquals(3, Utils.MAX_COUNT_EVENT);
	}

	@Test
	public void serverUnreachableShowsTheToastAndTheSplashStays() throws Exception {
		startApp(); // Parse takes its server once, at the first start.
		// ParseRESTCommand keeps the server URL in a static field, so the test swaps it by
		// reflection and restores it in finally for the tests that follow.
		Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
		server.setAccessible(true);
		Object running = server.get(null);
		try {
			// Every request to this port fails, and AppHost's 1 ms retry delay makes the failure
			// reach the app quickly.
			server.set(null, new URL("http://127.0.0.1:9/parse/"));
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

			assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null));
			assertEquals("Can not load database! Please check your network!", ShadowToast.getTextOfLatestToast());
			// With no next activity and no finishing, the splash stays on screen.
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(splash.isFinishing());
		} finally {
			server.set(null, running);
		}
	}
}
