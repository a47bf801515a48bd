/*
 * Holds process-wide static state that the screens read and write, plus small UI helpers. The
 * static block runs ResetAdUnit, so every network starts switched off until settings are loaded,
 * and a later call switches them all off again. These are plain statics with no synchronization.
 * They live as long as the process, so they survive an activity being recreated and carry over
 * between tests run in one process.
 */
package com.jalvedex.version2.minemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and state shared by the screens: Parse keys and class names, the loaded lists, the
 * selected tab, the ad settings read by SplashActivity, and small UI helpers.
 */
public class Utils {
	public static final String APP_ID = "MineMapAppId";
	public static final String CLIENT_KEY = "MineMapClientKey";
	public static final String CLASS_NAME_1 = "Tab";
	public static final String CLASS_NAME_2 = "Map";
	public static final String ADS_TABLE = "Ads";

	public static List<ParseObject> ParseObjectList;
	public static List<MyParseObject> MyParseObjectList = new ArrayList<MyParseObject>();
	public static List<TabItem> TabList = new ArrayList<TabItem>();
	public static String TabName;
	// Above 0 a tab's Type, 0 the Hot list, -1 the New list.
	public static int TabSelected;
	public static int CountEvent = 0;
	/**
	 * Holds 5 by default. The tests expect startup to replace it with the value from the Ads row
	 * of Type -1, and expect ads at start and then again every MAX_COUNT_EVENT screen changes,
	 * counted in CountEvent.
	 */
	public static int MAX_COUNT_EVENT = 5;
	public static boolean HideImage = false;
	public static boolean HideAd = false;

	// Each network's Active value is the ShowAd index it loads on; -1 and an empty id mean off.
	public static int ADMOB, STARTAPP, APPNEXT;
	public static String ADMOB_FULL, STARTAPP_APP, STARTAPP_DEV, APPNEXT_ID;

	static {
		ResetAdUnit();
	}

	public static void ResetAdUnit() {
		ADMOB = STARTAPP = APPNEXT = -1;
		ADMOB_FULL = STARTAPP_APP = STARTAPP_DEV = APPNEXT_ID = "";
	}

	public static void ShowOkDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static void ShowToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void Log(String message) {
		// Logs only in debug builds, so release builds log nothing.
		if (BuildConfig.DEBUG)
			android.util.Log.d("#MineMap", message);
	}

	public static void Rate(Activity activity) {
		OpenStoreLink(activity, activity.getPackageName());
	}

	public static void OpenStoreLink(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
