/*
 * Checks the menu screen's navigation: Up and Back around Help, the Rate item, and the exit dialog
 * that Back opens on the menu. The menu is itself a back-stack entry, so going Up from Help must
 * return to it without popping it.
 */
package com.jalvedex.version2.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppHost {

	static final String STORE_PAGE = "market://details?id=com.jalvedex.version2.minemap";

	@Test
	public void helpReplacesTheScreenAndBackOrUpReturnsButUpNeverPopsTheMenu() {
		SecondActivity activity = startApp();
		// Pressing Up while the menu is in front must leave the menu's own single back-stack entry
		// in place.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(front(activity) instanceof MenuFragment);
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

		openHelp(activity);
		activity.onBackPressed();
		assertTrue(runUntil(() -> front(activity) instanceof MenuFragment));

		openHelp(activity);
		// Up from Help returns to the menu and leaves only the menu's entry.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(runUntil(() -> front(activity) instanceof MenuFragment));
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		SecondActivity activity = startApp();
		// On the menu screen, item id 1 is Rate.
		optionsMenu(activity).performIdentifierAction(1, 0);
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	static AlertDialog pressBackAndClick(SecondActivity activity, int button) {
		// Back on the menu opens the exit dialog instead of popping the menu's entry.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit And Rate It!", shadowOf(dialog).getTitle());
		// Clicking the dialog's own button runs its listener, and idling the looper then lets the
		// dialog finish closing.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void backOnTheMenuOffersExitRateItOrCancel() {
		SecondActivity activity = startApp();

		// The negative button is Rate It, which opens this app's store page.
		pressBackAndClick(activity, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getData().toString());

		// The neutral button cancels: the dialog closes and the menu stays in front.
		assertFalse(pressBackAndClick(activity, AlertDialog.BUTTON_NEUTRAL).isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(front(activity) instanceof MenuFragment);

		// The positive button exits, finishing the activity.
		pressBackAndClick(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
