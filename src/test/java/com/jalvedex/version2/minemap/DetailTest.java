/*
 * Checks the detail screen's actions against the seeded server and Robolectric's file system. It
 * covers voting, downloading a world and unzipping it into the Minecraft PE worlds folder, the
 * error report for each failing step, and starting the game. Files are deleted before each
 * download so that leftovers from earlier runs can't make a step pass. Putting a directory where a
 * file must be written forces that write to fail.
 */
package com.jalvedex.version2.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class DetailTest extends AppHost {

	/**
	 * The tests expect each world in a subfolder here, such as SkyIsland for the map Sky Island.
	 */
	static final File WORLDS = new File("/sdcard/games/com.mojang/minecraftWorlds");

	static void delete(File file) throws Exception {
		if (file.exists()) {
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				// Reverse path order puts children before their parents, so each directory is
				// already empty when it is deleted. Failed deletes are ignored.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	static String latestDialog() {
		// Only the most recent dialog is read, so each check has to follow the action that opened
		// it.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return dialog.getTitle() + ": " + dialog.getMessage();
	}

	@Test
	public void voteThanksAndSavesTheVotePlusOne() throws Exception {
		SecondActivity activity = startApp();
		DetailFragment detail = openDetail(activity, "Adventure Maps", "Lost Temple");
		int votes = serverInt(detail.object.Id, "Vote");

		// On the detail screen, item id 0 is the vote action.
		optionsMenu(activity).performIdentifierAction(0, 0);

		assertEquals("Thank you: Thanks for your vote!", latestDialog());
		// The save to the server finishes later, so the test polls until the count is one higher.
		assertTrue(runUntil(() -> serverIntIs(detail.object.Id, "Vote", votes + 1)));
	}

	@Test
	public void downloadUnzipsTheWorldCountsItAndOffersRunFromThenOn() throws Exception {
		SecondActivity activity = startApp();
		DetailFragment detail = openDetail(activity, "Adventure Maps", "Sky Island");
		int downloads = serverInt(detail.object.Id, "Download");
		// Deleting the world and the zip first makes the download and the unzip do real work
		// instead of finding what an earlier run left behind.
		delete(new File(WORLDS, "SkyIsland"));
		delete(new File("/sdcard/" + detail.object.Zip.getName()));

		detail.ButtonDownload.performClick();

		assertTrue(runUntil(() -> "Download sucess!".equals(ShadowToast.getTextOfLatestToast())));
		// The zip itself stays at the root of /sdcard under its own file name after extraction.
		assertTrue(new File("/sdcard/" + detail.object.Zip.getName()).isFile());
		// The fixture's level.dat holds a known text, so its content proves the entry was
		// extracted whole.
		assertEquals("level of SkyIsland", new String(Files.readAllBytes(new File(WORLDS, "SkyIsland/level.dat").toPath())));
		assertTrue(new File(WORLDS, "SkyIsland/db/CURRENT").isFile());
		assertTrue(runUntil(() -> serverIntIs(detail.object.Id, "Download", downloads + 1)));
		assertEquals(View.VISIBLE, detail.ButtonRunGame.getVisibility());

		activity.getFragmentManager().popBackStackImmediate();
		activity.getFragmentManager().popBackStackImmediate();
		// A new detail, reopened from the menu, still offers Run, so Run does not depend on the
		// earlier fragment's click.
		DetailFragment again = openDetail(activity, "Adventure Maps", "Sky Island");
		assertEquals(View.VISIBLE, again.ButtonRunGame.getVisibility());
	}

	@Test
	public void aZipWithOnlyFileEntriesExtractsAndEntriesLeavingTheWorldsFolderAreSkipped() throws Exception {
		SecondActivity activity = startApp();
		DetailFragment detail = openDetail(activity, "Creation Maps", "Red Castle");
		delete(new File(WORLDS, "RedCastle"));
		// This is where an entry escaping the worlds folder would be written in this fixture, so
		// its absence shows that such an entry was skipped.
		File outside = new File(WORLDS.getParentFile(), "RedCastle.txt");
		delete(outside);

		detail.ButtonDownload.performClick();

		assertTrue(runUntil(() -> "Download sucess!".equals(ShadowToast.getTextOfLatestToast())));
		// The zip has no directory entries, so the RedCastle and RedCastle/db folders have to be
		// created from the file paths.
		assertTrue(new File(WORLDS, "RedCastle/level.dat").isFile());
		assertTrue(new File(WORLDS, "RedCastle/levelname.txt").isFile());
		assertTrue(new File(WORLDS, "RedCastle/db/CURRENT").isFile());
		assertFalse(outside.exists());
	}

	@Test
	public void aMapWithoutAZipOrAFailedFetchOrUnzipReportsTheError() throws Exception {
		SecondActivity activity = startApp();
		DetailFragment noZip = openDetail(activity, "Survival Maps", "Cave Runner");
		// Cave Runner has no zip, so the click reports the error in a dialog and starts no
		// download.
		noZip.ButtonDownload.performClick();
		assertEquals("Error: Sorry! Can not download this file at this time!", latestDialog());

		activity.getFragmentManager().popBackStackImmediate();
		activity.getFragmentManager().popBackStackImmediate();
		DetailFragment detail = openDetail(activity, "Adventure Maps", "Lost Temple");
		File target = new File("/sdcard/" + detail.object.Zip.getName());
		delete(target);
		target.mkdirs(); // the zip can't be written there
		try {
			detail.ButtonDownload.performClick();
			assertTrue(runUntil(() -> "Can not load database! Please check your network!".equals(ShadowToast.getTextOfLatestToast())));
			// After a failed fetch, the button stays disabled on this fragment.
			assertFalse(detail.ButtonDownload.isEnabled());
		} finally {
			// The directory is removed even when an assertion fails, so later tests can still
			// write the zip.
			delete(target);
		}

		activity.getFragmentManager().popBackStackImmediate();
		activity.getFragmentManager().popBackStackImmediate();
		// A fresh detail is needed because the previous one left its button disabled.
		DetailFragment again = openDetail(activity, "Adventure Maps", "Lost Temple");
		File level = new File(WORLDS, "LostTemple/level.dat");
		delete(level);
		level.mkdirs(); // the world's file can't be written there
		again.ButtonDownload.performClick();
		assertTrue(runUntil(() -> "Can not extract this file!".equals(ShadowToast.getTextOfLatestToast())));
		// A failed extraction leaves Run hidden.
		assertEquals(View.GONE, again.ButtonRunGame.getVisibility());
	}

	@Test
	public void runStartsTheGameOnlyWhenItIsInstalled() {
		SecondActivity activity = startApp();
		DetailFragment detail = openDetail(activity, "Adventure Maps", "Lost Temple");

		detail.ButtonRunGame.performClick();
		// Without the game installed, the app reports the error in a dialog and starts nothing.
		assertEquals("Error: You must download Minecraft PE app before run!", latestDialog());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
		// Registers the game with a MAIN and LAUNCHER filter, which lets the package manager
		// resolve a launch intent for it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
		detail.ButtonRunGame.performClick();
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
