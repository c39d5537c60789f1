package android.support.v4.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Stand-in for the fragment pager adapter under its short library name, on androidx
 * FragmentPagerAdapter: a(int) is the item, b() the count and c(int) the page title.
 */
public abstract class q extends FragmentPagerAdapter {

    public q(m fm) {
        super(fm.manager);
    }

    public abstract h a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    @Override
    public final Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public final int getCount() {
        return b();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return c(position);
    }
}
