// Stand-in for the Appnext SDK's error callback (no ad network here).
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
