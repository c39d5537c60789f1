package com.google.android.gms.ads;

/** Ad service stand-in (no real ads): an ad request, built by {@code new AdRequest.Builder().build()}. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
