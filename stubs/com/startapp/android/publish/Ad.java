// Stand-in for the StartApp SDK's Ad (no ad network here).
package com.startapp.android.publish;

/**
 * Empty, unlike the SDK's Ad.
 */
public class Ad {
}
