// Stand-in for the Google Mobile Ads SDK's interstitial (no ad network here): a load answers on the
// main thread as a network that fills would, unless a test sets Fail; Shown counts what showed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	public static boolean Fail;
	public static int Shown;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = !Fail;
				if (loaded)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(3);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Unlike the SDK, nothing appears on screen, and a show counts even with no ad loaded.
	 */
	public void show() {
		loaded = false;
		Shown++;
		System.out.println("#Stub Admob interstitial shown");
	}
}
