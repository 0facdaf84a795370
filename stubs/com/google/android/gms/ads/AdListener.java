package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad SDK, which is not served here: the callbacks an InterstitialAd reports
 * to. Each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
