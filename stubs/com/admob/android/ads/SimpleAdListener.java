/*
 * Stand-in for the ad service's listener: the callbacks that an ad banner would make. No ad
 * service is reached here, so none of them is called and each does nothing.
 */
package com.admob.android.ads;

public class SimpleAdListener {
	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}

	public void onReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}
}
