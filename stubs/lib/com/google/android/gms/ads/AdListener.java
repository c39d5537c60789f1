package com.google.android.gms.ads;

/** Ad service stand-in (no real ads): the ad listener; onAdLoaded() is told when an ad has loaded. */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
