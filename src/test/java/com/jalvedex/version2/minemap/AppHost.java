/*
 * Gives the tests shared steps for driving the app under Robolectric. They start it through
 * SplashActivity, find the fragment in front, press menu buttons and rows, open Help or a map's
 * detail, and read a map's field back from the Parse server over REST. Every wait goes through
 * runUntil, because posted and delayed work runs only when the main looper is idled. The helpers
 * match on visible texts and on statics in Utils, so they depend on the server's seeded data.
 */
package com.jalvedex.version2.minemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric against the local Parse server, shared by
 * the tests and the start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBackKey.class)
public abstract class AppHost {

	/** Parse retries a failed request after 1 s, 2 s, 4 s and 8 s; 1 ms keeps failing fetches short. */
	@Before
	public void shortParseRetries() throws Exception {
		// The setter is reached by reflection and opened with setAccessible. If the Parse SDK
		// renames it, every test fails in this @Before.
		Method retryDelay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
		retryDelay.setAccessible(true);
		retryDelay.invoke(null, 1L);
	}

	/** Runs the main looper with its clock moving until the condition holds, for 30 s at most. */
	static boolean runUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time, because Parse answers on its own
		// threads and real time must pass for its network calls.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Each round moves the looper clock by 100 ms and runs the tasks due within it, such
			// as the stub interstitial's posted callbacks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The short sleep lets background threads, such as Parse's requests, make progress
				// between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	static SecondActivity startApp() {
		return startAppController().get();
	}

	/** Starts the app from SplashActivity and opens the activity it starts. */
	static ActivityController<SecondActivity> startAppController() {
		// setup() takes the splash through create, start and resume. Robolectric records the
		// activity the splash then starts instead of launching it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// A one-element array is a holder the lambda can assign to, because captured locals must
		// be effectively final.
		runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The second activity is built by hand from the recorded intent, because Robolectric never
		// launches started activities on its own.
		ActivityController<SecondActivity> app = Robolectric.buildActivity(SecondActivity.class, next[0]).setup();
		// Waiting for MenuFragment lets every caller begin from the menu.
		runUntil(() -> front(app.get()) instanceof MenuFragment);
		return app;
	}

	static Fragment front(SecondActivity activity) {
		// Returns the fragment that is currently in the R.id.fragment container, which is the
		// screen in front.
		return activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** The menu's buttons, top to bottom. */
	static List<Button> menuButtons(SecondActivity activity) {
		LinearLayout menu = (LinearLayout) activity.findViewById(R.id.layoutScrollviewMenu);
		List<Button> buttons = new ArrayList<Button>();
		// Every child of the menu layout is cast to Button, so any other kind of view there throws
		// ClassCastException.
		for (int i = 0; i < menu.getChildCount(); i++)
			buttons.add((Button) menu.getChildAt(i));
		return buttons;
	}

	static Button menuButton(SecondActivity activity, String text) {
		for (Button button : menuButtons(activity)) {
			if (button.getText().toString().equals(text))
				return button;
		}
		throw new AssertionError("no menu button " + text);
	}

	/** Clicks a menu button and waits for the list screen it opens. */
	static ListView openList(SecondActivity activity, String button) {
		menuButton(activity, button).performClick();
		if (!runUntil(() -> front(activity) instanceof ListViewFragment))
			throw new AssertionError("no list for " + button);
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Clicks the row of the map with that name, as the list shows it. */
	static void clickRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the Title of the adapter's item, not the row's text, so every item has to be
			// a MyParseObject.
			if (((MyParseObject) list.getAdapter().getItem(i)).Title.equals(name)) {
				// The click goes to a freshly built row view, not through the ListView, so it
				// works only if the adapter sets a click listener on each row.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the detail of a map from a tab's list and waits until it is filled. */
	static DetailFragment openDetail(SecondActivity activity, String tab, String name) {
		clickRow(openList(activity, tab), name);
		// A non-empty vote text shows that the detail's fields have been filled, not just that the
		// fragment is in front.
		if (!runUntil(() -> front(activity) instanceof DetailFragment
				&& ((DetailFragment) front(activity)).txtVote.getText().length() > 0))
			throw new AssertionError("detail of " + name + " not shown");
		return (DetailFragment) front(activity);
	}

	/** The options menu as the window builds it: the activity's items, then its fragments'. */
	static Menu optionsMenu(SecondActivity activity) {
		Menu menu = new MenuBuilder(activity);
		// onCreatePanelMenu runs the activity's onCreateOptionsMenu and then the options menus of
		// its fragments. The items in the menu therefore depend on which screen is in front.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void openHelp(SecondActivity activity) {
		// On the screens this is called from, item id 0 opens Help. DetailTest uses the same id on
		// the detail screen to vote.
		optionsMenu(activity).performIdentifierAction(0, 0);
		if (!runUntil(() -> front(activity) instanceof HelpFragment))
			throw new AssertionError("help not shown");
	}

	/** A map row's field as the server holds it now. */
	static int serverInt(String objectId, String field) throws Exception {
		// Reads the row straight from the local server's REST endpoint, outside the app, so a
		// counter the app changes is seen only once its save has reached the server.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://127.0.0.1:1337/parse/classes/" + Utils.CLASS_NAME_2 + "/" + objectId).openConnection();
		// Parse's REST API identifies the app by these headers. The values are the same ones the
		// app uses.
		connection.setRequestProperty("X-Parse-Application-Id", Utils.APP_ID);
		connection.setRequestProperty("X-Parse-Client-Key", Utils.CLIENT_KEY);
		try (InputStream in = connection.getInputStream()) {
			// getInt throws JSONException when the field is missing or can't be read as a number.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt(field);
		}
	}

	static boolean serverIntIs(String objectId, String field, int value) {
		try {
			// Any failure, such as a save not yet visible or a missing field, counts as not equal,
			// so runUntil keeps polling.
			return serverInt(objectId, field) == value;
		} catch (Exception e) {
			return false;
		}
	}
}
