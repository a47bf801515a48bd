// Stand-in for the Google Mobile Ads SDK's banner view (no ad network here): a load fills at once
// and is recorded in Loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public boolean Loaded;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Loaded = true;
		System.out.println("#Stub Admob banner shown");
	}

	public void resume() {
	}

	/**
	 * Does nothing here. The SDK's pause stops the banner's refreshing.
	 */
	public void pause() {
	}

	public void destroy() {
	}
}
