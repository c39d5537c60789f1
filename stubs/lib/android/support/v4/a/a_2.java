package android.support.v4.a;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Stand-in for the context helpers under their short library name, on androidx ContextCompat. */
public final class a_2 {

    private a_2() {
    }

    public static int c(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
