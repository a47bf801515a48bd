// Stand-in for the Appnext SDK's interstitial (no ad network here): a load answers on the main
// thread as a network that fills would, unless a test sets Fail; Shown counts what showed.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
	public static boolean Fail;
	public static int Shown;
	private OnAdLoaded onLoaded;
	private OnAdError onError;

	/**
	 * Both arguments are ignored here, unlike the Appnext SDK, which requests ads for the given
	 * placement.
	 */
	public Interstitial(Context context, String placementId) {
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
		onLoaded = callback;
	}

	public void setOnAdErrorCallback(OnAdError callback) {
		onError = callback;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Fail)
					onError.adError("No Ads");
				else
					onLoaded.adLoaded();
			}
		});
	}

	public void showAd() {
		Shown++;
		System.out.println("#Stub Appnext shown");
	}
}
