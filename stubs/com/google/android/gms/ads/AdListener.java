/*
 * Stand-in for the mobile ads service's listener (not rebuilt here): the events that InterstitialAd
 * reports; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
