// Stand-in for the StartApp SDK's full-screen ad (no ad network here): a load answers on the main
// thread as a network that fills would, unless a test sets Fail; Shown counts what showed.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {
	public static boolean Fail;
	public static int Shown;

	public StartAppAd(Context context) {
	}

	public static void showSlider(Activity activity) {
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Fail)
					listener.onFailedToReceiveAd(new Ad());
				else
					listener.onReceiveAd(new Ad());
			}
		});
	}

	/**
	 * Unlike the SDK, always reports success and displays nothing, even before any load.
	 */
	public boolean showAd() {
		Shown++;
		System.out.println("#Stub StartApp shown");
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
