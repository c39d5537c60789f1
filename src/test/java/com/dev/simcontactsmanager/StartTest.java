/*
 * Checks start-up under Robolectric: with both host stores filled, the main activity asks for read
 * and write contacts access and, once allowed, shows a Phone tab and a SIM tab, each listing only
 * its own contacts; while access is not granted, the pager gets no adapter.
 */
package com.dev.simcontactsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.viewpager.widget.ViewPager;

import com.dev.simcontactsmanager.host.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void asksForContactsThenEachTabShowsItsOwn() {
        AppLauncher.registerHost();
        // Each store gets B before A, so the A-first lists expected below show that each tab puts
        // its contacts in name order rather than insert order.
        AppLauncher.fill(Arrays.asList("sim|Sim B|0701", "sim|Sim A|0702", "phone|Phone B|0601", "phone|Phone A|0602"));
        MainActivity activity = AppLauncher.startMainActivity();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("Tab Phone: Search from 2 contacts\n  Phone A  0602\n  Phone B  0601\n"
                + "Tab SIM: Search from 2 contacts\n  Sim A  0702\n  Sim B  0701\n", AppLauncher.describe(activity));
    }

    @Test
    public void noTabsWhileContactsAreNotGranted() {
        // Nothing answers the permission request here, so contacts access is never granted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
    }
}
