package com.google.android.gms.ads;

/** Ad service stand-in (no real ads): an ad request, built by {@code new c_2.a().a()}. */
public final class c_2 {

    private c_2() {
    }

    public static final class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
