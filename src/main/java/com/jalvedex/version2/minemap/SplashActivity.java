/*
 * Splash screen that sets up Parse, with public read access as the default ACL, then starts two
 * background loads: the tab list and the ad settings. Each load's success increments Count and
 * calls OpenActivity, which opens SecondActivity only after both have succeeded. On an error only
 * a toast appears, and the splash stays open.
 */
package com.jalvedex.version2.minemap;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * Number of loads finished so far; OpenActivity needs 2.
	 */
	int Count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		Count = 0;
		Parse.initialize(this, Utils.APP_ID, Utils.CLIENT_KEY);
		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();
		defaultACL.setPublicReadAccess(true);
		// true makes the current user also get access on objects created with this default ACL.
		ParseACL.setDefaultACL(defaultACL, true);

		new LoadTabListAsync(new AsyncCallBack() {
			@Override
			public void OnSuccess() {
				Count++;
				OpenActivity();
			}

			@Override
			public void OnError() {
				Utils.ShowToast(getApplicationContext(),"Can not load database! Please check your network!",true);
			}
		}).execute();

		new GetAdsData(new AsyncCallBack() {
			@Override
			public void OnSuccess() {
				Count++;
				OpenActivity();
			}

			@Override
			public void OnError() {
				Utils.ShowToast(getApplicationContext(),"Can not load database! Please check your network!",true);
			}
		}).execute();
	}

	// opens the main screen once both the tab list and the ad settings are loaded
	private void OpenActivity() {
		// Reset to 0 so a further call cannot start SecondActivity a second time.
		if (Count >= 2) {
			System.out.println("#Xong");
			Count = 0;
			Intent i = new Intent(this, SecondActivity.class);
			startActivity(i);
			// Finishing keeps Back in SecondActivity from returning to the splash.
			finish();
		}
	}

	class GetAdsData extends AsyncTask<Void, Void, Boolean> {
		AsyncCallBack Callback;

		public GetAdsData(AsyncCallBack Callback) {
			this.Callback = Callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				int Type, Active;
				String  AppId, DevId;
				Utils.ResetAdUnit();
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.ADS_TABLE);
				// Only rows with Active of 0 or more are fetched, so no row can set a slot of -1.
				query.whereGreaterThanOrEqualTo("Active", 0);
				// find() blocks, which is why it runs in doInBackground.
				List<ParseObject> ParseObjectList = query.find();

				for (ParseObject parseObject : ParseObjectList) {
					try {
						Type = parseObject.getInt("Type");
						Active = parseObject.getInt("Active");
						AppId = parseObject.getString("AppId");
						DevId = parseObject.getString("DevId");

						// Type 0 sets the Admob interstitial, 1 the StartApp ids, 2 Appnext, and
						// -1 uses Active as MAX_COUNT_EVENT. Other types are ignored, and when
						// Types repeat, the last row read wins.
						if (Type == 0) {
							Utils.ADMOB_FULL = AppId;
							Utils.ADMOB = Active;
						} else if (Type == 1) {
							Utils.STARTAPP_APP = AppId;
							Utils.STARTAPP_DEV = DevId;
							Utils.STARTAPP = Active;
						} else if (Type == 2) {
							Utils.APPNEXT = Active;
							Utils.APPNEXT_ID = AppId;
						} else if (Type == -1) {
							Utils.MAX_COUNT_EVENT = Active;
						}
						System.out.println("#Type " + Type + " AppId " + AppId+ " Active " + Active + " DevId " + DevId);
					} catch (Exception e) {
						System.out.println("#Exception1 " + e.getMessage());
					}
				}

				// Reports success even when the query returns no rows.
				return true;
			} catch (ParseException e) {
				System.out.println("#Exception2 " + e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Callback != null) {
				if (result) {
					Callback.OnSuccess();
				} else {
					Callback.OnError();
				}
			}
		}
	}
}
