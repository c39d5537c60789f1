package com.dev.simcontactsmanager.adapter;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments and titles as two parallel lists; position i in one always matches position i in
 * the other.
 */
public class TabPagerAdapter extends q {
    private final List<h> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(m fm) {
        super(fm);
    }


    @Override
    public h a(int position) {
        return this.fragments.get(position);
    }

    /**
     * Call once per tab, in display order; the fragment and its title are added together so both
     * lists stay the same length.
     */
    public void addFragment(h fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return this.titles.get(position);
    }
}
