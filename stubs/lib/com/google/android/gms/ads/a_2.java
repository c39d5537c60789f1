package com.google.android.gms.ads;

/** Ad service stand-in (no real ads): the ad listener; a() is told when an ad has loaded. */
public abstract class a_2 {

    public void a() {
    }
}
