/*
 * Nested class a_2 holds seven int constants, s1 through s7, which a static initializer sets to
 * seven consecutive values in the order they are declared.
 */
package com.google.android.gms.ads.d;

public final class a {

    public static final class a_2 {
        public static final int s1;
        public static final int s2;
        public static final int s3;
        public static final int s4;
        public static final int s5;
        public static final int s6;
        public static final int s7;

        static {
            s1 = 2131558506;
            s2 = 2131558507;
            s3 = 2131558508;
            s4 = 2131558509;
            s5 = 2131558510;
            s6 = 2131558511;
            s7 = 2131558512;
        }
    }
}
