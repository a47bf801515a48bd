/*
 * Opens the menu's lists and a map's detail against the seeded server and compares what the
 * screens show with what the server holds. Tab lists are checked for their filter and order, and
 * ad rows for their store link and click counter. The detail is checked for its texts, for its
 * fallback when loads fail and for being restored after a recreate. One test controls when a
 * background load finishes, to see what happens to a result that arrives after its screen has
 * gone.
 */
package com.jalvedex.version2.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

public class BrowseTest extends AppHost {

	/**
	 * Returns the titles in adapter order, which is the order the list shows.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((MyParseObject) list.getAdapter().getItem(i)).Title);
		return names;
	}

	@Test
	public void aTabListsItsMapsWithTheirCounts() throws Exception {
		SecondActivity activity = startApp();
		ListView list = openList(activity, "Adventure Maps");

		assertEquals("Adventure Maps", activity.getActionBar().getTitle());
		// Type 1 only, newest first; the row under review is left out.
		assertEquals(Arrays.asList("Lost Temple", "Sky Island"), names(list));
		// Position 1 is Sky Island, as the names assertion above has just confirmed.
		MyParseObject map = (MyParseObject) list.getAdapter().getItem(1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Sky Island", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// Counts are compared with the server's current value rather than a fixed number, because
		// other tests increment them.
		assertEquals("" + serverInt(map.Id, "Vote"), ((TextView) row.findViewById(R.id.txtVote)).getText().toString());
		assertEquals("" + serverInt(map.Id, "Download"), ((TextView) row.findViewById(R.id.txtDownload)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.imgView1);
		// The icon loads asynchronously, so the test waits for a drawable instead of checking at
		// once.
		assertTrue(runUntil(() -> icon.getDrawable() != null));
	}

	@Test
	public void newIsNewestFirstAndHotIsMostDownloadedFirstWithoutRowsUnderReview() {
		SecondActivity activity = startApp();
		assertEquals(Arrays.asList("Red Castle", "Block Craft Pro", "Cave Runner", "Lost Temple", "Sky Island"),
				names(openList(activity, "New Maps")));
		// popBackStackImmediate returns to the menu without running the looper, so the next click
		// finds the menu buttons.
		activity.getFragmentManager().popBackStackImmediate();

		List<String> hot = names(openList(activity, "Hot Maps"));
		assertEquals(5, hot.size());
		assertFalse(hot.contains("Hidden Draft"));
		// Checks the shared list the adapter reads, which now holds the Hot list. Ties in Download
		// are allowed by the >= comparison.
		for (int i = 1; i < Utils.MyParseObjectList.size(); i++)
			assertTrue(Utils.MyParseObjectList.get(i - 1).Download >= Utils.MyParseObjectList.get(i).Download);
	}

	@Test
	public void anAdRowShowsItsClicksOpensTheStoreAndCountsTheClick() throws Exception {
		SecondActivity activity = startApp();
		ListView list = openList(activity, "Survival Maps");
		// The position is looked up by name, because the list's order depends on the seeded dates.
		int position = names(list).indexOf("Block Craft Pro");
		MyParseObject ad = (MyParseObject) list.getAdapter().getItem(position);
		int clicks = serverInt(ad.Id, "AdsClick");
		View row = list.getAdapter().getView(position, null, list);
		// An ad row shows its AdsClick count in the vote field instead of a vote count.
		assertEquals("" + clicks, ((TextView) row.findViewById(R.id.txtVote)).getText().toString());

		row.performClick();

		// The click opens the store page for the ad's package. Robolectric records it instead of
		// launching it.
		assertEquals("market://details?id=com.example.blockcraft",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		assertTrue(runUntil(() -> serverIntIs(ad.Id, "AdsClick", clicks + 1)));
		assertTrue(front(activity) instanceof ListViewFragment);
	}

	@Test
	public void aListLoadEndingAfterHomeShowsOnReturnAndOneEndingAfterARecreateIsDropped() throws Exception {
		ActivityController<SecondActivity> app = startAppController();
		// Starts the Adventure list's load, then pauses the activity, saves its state and stops
		// it, as pressing Home does, all before the load ends.
		menuButton(app.get(), "Adventure Maps").performClick();
		app.pause().saveInstanceState(new Bundle()).stop();
		// The list still comes to the front even though the load ended after the state was saved.
		assertTrue(runUntil(() -> front(app.get()) instanceof ListViewFragment));
		app.start().resume();

		app.get().onBackPressed();
		assertTrue(runUntil(() -> front(app.get()) instanceof MenuFragment));
		menuButton(app.get(), "Survival Maps").performClick();
		// Destroys the activity while the Survival load is still running and builds a new one.
		app.recreate();
		// A task queued on AsyncTask's serial executor ends after the load has posted its result.
		FutureTask<Object> after = new FutureTask<Object>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		// Running the posted result must leave the new activity on the menu, so a result meant for
		// the destroyed activity is dropped.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(front(app.get()) instanceof MenuFragment);
	}

	@Test
	public void aRowOpensTheMapsDetail() throws Exception {
		ActivityController<SecondActivity> app = startAppController();
		SecondActivity activity = app.get();
		DetailFragment detail = openDetail(activity, "Adventure Maps", "Sky Island");

		assertEquals("Sky Island", activity.getActionBar().getTitle());
		assertEquals("Sky Island by steve: a world to explore.", detail.txtDetail.getText().toString().trim());
		assertEquals("Upload: steve", detail.txtUpload.getText().toString());
		assertEquals("Vote: " + serverInt(detail.object.Id, "Vote"), detail.txtVote.getText().toString());
		assertEquals("Download: " + serverInt(detail.object.Id, "Download"), detail.txtDownload.getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.imgView)).getDrawable());

		// The two pops go from the detail back to the list, then from the list back to the menu.
		activity.getFragmentManager().popBackStackImmediate();
		activity.getFragmentManager().popBackStackImmediate();
		// Cave Runner's icon and Html fail to load: the texts show all the same.
		DetailFragment failed = openDetail(activity, "Survival Maps", "Cave Runner");
		assertEquals("Upload: notch", failed.txtUpload.getText().toString());
		// INVISIBLE shows the progress bar is hidden once the loads have failed, not left
		// spinning.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarDetail).getVisibility());

		app.recreate();
		// After the recreate, the detail is found by its tag, and its map is still Cave Runner,
		// not reset.
		DetailFragment restored = (DetailFragment) app.get().getFragmentManager().findFragmentByTag("ImageViewFragment");
		assertEquals("Cave Runner", restored.object.Title);
	}
}
