/*
 * Hosts the app's fragments in R.id.fragment, starting with MenuFragment, and runs a banner plus
 * interstitials from three ad networks whose ids and slot numbers SplashActivity writes into
 * Utils. Every back stack change increments Utils.CountEvent, and each time it reaches
 * Utils.MAX_COUNT_EVENT an interstitial is requested. Back on the menu opens an exit/rate dialog
 * instead of popping. Leaving the activity for good clears the shared lists in Utils.
 */
package com.jalvedex.version2.minemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class SecondActivity extends Activity {

	/**
	 * Static, so code outside this activity can read the preferences; assigned in onCreate.
	 */
	public static SharedPreferences sharedPreferences;
	MenuFragment menuFragment;
	FragmentManager fm;
	ProgressDialog mProgressDialog;
	AdView mAdView;
	StartAppAd Startapp;
	InterstitialAd Admob;
	Interstitial AppNextAd;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Skipped when the StartApp slot is -1 or ads are hidden.
		if (!Utils.HideAd && Utils.STARTAPP != -1) {
			StartAppSDK.init(this, Utils.STARTAPP_DEV, Utils.STARTAPP_APP, true);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// getActionBar() returns null when the theme has no action bar; the empty catch keeps that
		// from stopping onCreate.
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#5ba036")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#5ba036")));
		} catch (Exception e) {
		}

		fm = getFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Every change counts, including the menu's own push below and each pop. With
				// MAX_COUNT_EVENT 4, the fourth change resets the count to 0 and calls ShowAd(0).
				Utils.CountEvent++;
				if (Utils.CountEvent >= Utils.MAX_COUNT_EVENT) {
					Utils.CountEvent = 0;
					ShowAd(0);
				}
				System.out.println("#Event count " + Utils.CountEvent);
			}
		});

		// Kept so onBackPressed and the Up handler can ask whether the menu is showing.
		menuFragment = new MenuFragment();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment, menuFragment);
		// The menu itself takes a back stack entry, so the stack is never empty at the menu; Back
		// handling checks menuFragment instead of the entry count.
		transaction.addToBackStack(null);
		transaction.commit();

		// Init Ads
		if (!Utils.HideAd) {
			BannerInit();
			AdInit();
			// Requests an interstitial from each network whose slot is 0.
			ShowAd(0);
		}
	}

	/**
	 * Each network is created only when its id is non-empty, and a loaded ad is shown at once.
	 * ShowAd, which loads nothing while ads are hidden, relies on these objects existing under the
	 * same checks.
	 */
	public void AdInit() {
		if (!Utils.ADMOB_FULL.equalsIgnoreCase("")) {
			Admob = new InterstitialAd(getApplicationContext());
			Admob.setAdUnitId(Utils.ADMOB_FULL);
			Admob.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (Admob.isLoaded()) {
						Admob.show();
					}
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Utils.Log("Admob Error!");
					// A failed load tries the other slot: slot 0 moves to 1, and any other slot
					// moves to 0.
					ShowAd(Utils.ADMOB == 0 ? 1 : 0);
				}
			});
		}

		if (!Utils.STARTAPP_APP.equalsIgnoreCase("")) {
			Startapp = new StartAppAd(this);
			// The StartApp slider is shown right away, independent of ShowAd.
			StartAppAd.showSlider(this);
		}

		if (!Utils.APPNEXT_ID.equalsIgnoreCase("")) {
			AppNextAd = new Interstitial(this, Utils.APPNEXT_ID);

			AppNextAd.setOnAdLoadedCallback(new OnAdLoaded() {
				@Override
				public void adLoaded() {
					System.out.println("#Loaded");
					AppNextAd.showAd();
				}
			});

			AppNextAd.setOnAdErrorCallback(new OnAdError() {
				@Override
				public void adError(String error) {
					System.out.println("#Error Load");
					// Same slot switch as the Admob failure handler.
					ShowAd(Utils.APPNEXT == 0 ? 1 : 0);
				}
			});
		}
	}

	/**
	 * Loads every network whose Active slot equals ActiveIndex and whose id is set, so several
	 * networks can load at once. Each shows its ad from its own load callback. For example, with
	 * ADMOB 0 and STARTAPP 1, ShowAd(0) loads only Admob, and if that fails it falls back to
	 * ShowAd(1).
	 */
	public void ShowAd(final int ActiveIndex) {
		if (Utils.HideAd) return;

		if (Utils.ADMOB == ActiveIndex && !Utils.ADMOB_FULL.equalsIgnoreCase("")) {
			Utils.Log("Show Admob");
			AdRequest adRequest = new AdRequest.Builder().build();
			Admob.loadAd(adRequest);
		}
		if (Utils.STARTAPP == ActiveIndex && !Utils.STARTAPP_APP.equalsIgnoreCase("")) {
			Utils.Log("Show StartApp");
			Startapp.loadAd(new AdEventListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					Startapp.showAd();
				}

				@Override
				public void onFailedToReceiveAd(Ad ad) {
					Utils.Log("Startapp Error!");
					// ActiveIndex equals Utils.STARTAPP here because of the check above.
					ShowAd(ActiveIndex == 0 ? 1 : 0);
				}
			});
		}

		if (Utils.APPNEXT == ActiveIndex && !Utils.APPNEXT_ID.equalsIgnoreCase("")) {
			Utils.Log("Show Appnext");
			AppNextAd.loadAd();
		}
	}

	private void BannerInit() {
		// The banner loads once here; onResume, onPause and onDestroy resume, pause and release
		// it.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"DFA9D6A5B83C6EF5FABC10582F24035F").build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, "Help").setIcon(R.drawable.help)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@SuppressLint("NewApi")
							@Override
							public boolean onMenuItemClick(final MenuItem item) {
								FragmentTransaction transaction = fm
										.beginTransaction();
								transaction.setCustomAnimations(
										R.anim.slide_in_left,
										R.anim.slide_out_left,
										R.anim.slide_out_right,
										R.anim.slide_in_right);

								transaction.replace(R.id.fragment,
										new HelpFragment());
								transaction.addToBackStack(null);
								transaction.commit();
								// Returning false lets the selection go on to
								// onOptionsItemSelected, where ids 0 and 1 reach the default case.
								return false;
							}
						}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, 1, Menu.NONE, "Rate").setIcon(R.drawable.vote)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@SuppressLint("NewApi")
							@Override
							public boolean onMenuItemClick(final MenuItem item) {
								Utils.Rate(SecondActivity.this);
								return false;
							}
						}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// True makes the menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (fm.getBackStackEntryCount() > 0) {
				// No pop while the menu is showing: popping its own entry would undo the menu's
				// replace and leave the container empty.
				if (!menuFragment.isFragmentUIActive()) {
					fm.popBackStack();
				}
			}
			// Reported as handled even when nothing was popped.
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// mAdView and Startapp exist only when ads were set up, hence the null checks here and in
		// onPause.
		if (mAdView != null) {
			mAdView.resume();
		}
		if (Startapp != null) {
			Startapp.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		if (Startapp != null) {
			Startapp.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		mAdView = null;
		super.onDestroy();
		// Empties the shared lists held in Utils when this activity goes away, but not when it is
		// only re-created, e.g. on rotation.
		if (isChangingConfigurations()) return;
		if (Utils.ParseObjectList != null) {
			Utils.ParseObjectList.clear();
		}

		if (Utils.MyParseObjectList != null) {
			Utils.MyParseObjectList.clear();
		}

		if (Utils.TabList != null) {
			Utils.TabList.clear();
		}

		Utils.ParseObjectList = null;
		Utils.ParseObjectList = null;
		Utils.TabList = null;
	}

	@Override
	public void onBackPressed() {
		if (menuFragment.isFragmentUIActive()) {
			ShowPopupRate();
			// Integer division: with MAX_COUNT_EVENT 6, an ad is requested once the count is at
			// least 3. The count is not reset here.
			if (Utils.CountEvent >= Utils.MAX_COUNT_EVENT / 2) {
				ShowAd(0);
			}
		} else {
			// Off the menu, Back pops the top fragment and returns toward the menu.
			super.onBackPressed();
		}
	}

	public void ShowPopupRate() {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Exit And Rate It!");
			alert.setMessage("If you like it, Please rate 5* for us!");
			alert.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Finishing leads to onDestroy, which clears the shared Utils lists.
							finish();
						}
					});
			alert.setNegativeButton("Rate It!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							Utils.Rate(SecondActivity.this);
						}
					});
			// A null listener just dismisses the dialog.
			alert.setNeutralButton("Cancel", null);
			alert.show();
	}
}
