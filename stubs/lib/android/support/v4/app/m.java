package android.support.v4.app;

import androidx.fragment.app.FragmentManager;

/** Stand-in for the fragment manager under its short library name: holds the androidx one. */
public final class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }
}
