/*
 * Checks the interstitial schedule against the stubbed ad SDKs. Their static Shown counters carry
 * over between tests, so each test records them first and compares differences. changeScreen
 * alternates between opening Help and pressing Back, so each call makes exactly one back-stack
 * change. HideAd and the stub's Fail flag are always restored in finally blocks for the tests that
 * follow.
 */
package com.jalvedex.version2.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appnext.ads.interstitial.Interstitial;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import org.junit.Test;

public class AdsTest extends AppHost {

	/** One back-stack change through the app: Help opens, or Back leaves it. */
	static void changeScreen(SecondActivity activity) {
		if (front(activity) instanceof HelpFragment) {
			activity.onBackPressed();
			assertTrue(runUntil(() -> front(activity) instanceof MenuFragment));
		} else {
			openHelp(activity);
		}
	}

	@Test
	public void theBannerAndTheIndexZeroNetworksShowAtStartAndEveryMaxCountEventChanges() {
		int admob = InterstitialAd.Shown, startapp = StartAppAd.Shown, appnext = Interstitial.Shown;
		Utils.CountEvent = 0; // as in a new process
		SecondActivity activity = startApp();

		assertTrue(((AdView) activity.findViewById(R.id.adView)).Loaded);
		assertTrue(runUntil(() -> InterstitialAd.Shown == admob + 1 && Interstitial.Shown == appnext + 1));
		assertEquals(startapp, StartAppAd.Shown);

		// Starts one past the current count. For example, with CountEvent at 1 after start and
		// MAX_COUNT_EVENT at 3, the loop runs only for change 2, which shows no Admob ad. The
		// change at the next step is then the third event and reaches the threshold.
		for (int change = Utils.CountEvent + 1; change < Utils.MAX_COUNT_EVENT; change++) {
			changeScreen(activity);
			assertEquals(admob + 1, InterstitialAd.Shown);
		}
		changeScreen(activity);
		assertTrue(runUntil(() -> InterstitialAd.Shown == admob + 2 && Interstitial.Shown == appnext + 2));
	}

	@Test
	public void withAdsHiddenTheThresholdLoadsNone() {
		int admob = InterstitialAd.Shown;
		Utils.HideAd = true;
		try {
			SecondActivity activity = startApp();
			// Without HideAd, this many changes would reach the threshold at least once.
			for (int change = 0; change < Utils.MAX_COUNT_EVENT; change++)
				changeScreen(activity);
			assertEquals(admob, InterstitialAd.Shown);
		} finally {
			Utils.HideAd = false;
		}
	}

	@Test
	public void aFailedLoadTriesTheOtherIndex() {
		int admob = InterstitialAd.Shown, startapp = StartAppAd.Shown;
		InterstitialAd.Fail = true;
		Utils.CountEvent = 0;
		try {
			startApp();
			// Only the Admob stub is made to fail, so the load falls through to the other index,
			// StartApp, while the Admob count stays unchanged.
			assertTrue(runUntil(() -> StartAppAd.Shown == startapp + 1));
			assertEquals(admob, InterstitialAd.Shown);
		} finally {
			InterstitialAd.Fail = false;
		}
	}
}
