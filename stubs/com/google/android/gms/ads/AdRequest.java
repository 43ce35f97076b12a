/*
 * Stand-in for the mobile ads service's request (not rebuilt here): it carries nothing, since the
 * stand-in InterstitialAd fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
