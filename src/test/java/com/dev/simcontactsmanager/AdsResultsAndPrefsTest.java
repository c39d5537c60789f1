/*
 * Robolectric tests for the main activity's ad banner and interstitial, for the results its two
 * tabs handle, and for the preference and network helpers in AppUtils. Before each test the host
 * is registered and seeded with one phone entry and one SIM entry, so every activity started in a
 * test sees the same two contacts. The disconnect helper clears the active network of the shadow
 * ConnectivityManager, and tests call it partway through to compare behaviour with and without a
 * connection.
 */
package com.dev.simcontactsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dev.simcontactsmanager.host.AppLauncher;
import com.dev.simcontactsmanager.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsResultsAndPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerHost() {
        AppLauncher.registerHost();
        // Entries are source|name|number strings; the tests below expect Anna Bell in the phone
        // tab and Amy in the SIM tab.
        AppLauncher.fill(Arrays.asList("phone|Anna Bell|0600", "sim|Amy|0702"));
    }

    private void disconnect() {
        // A null active network makes the shadow report no connection, and this holds for the rest
        // of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void bannerShowsOnlyWithANetwork() {
        // Tab 0 is the phone tab and tab 1 the SIM tab.
        Fragment phoneTab = AppLauncher.tab(AppLauncher.startMainActivity(), 0);
        assertEquals(View.VISIBLE, phoneTab.getView().findViewById(R.id.adView).getVisibility());

        disconnect();
        // A fresh activity is started after disconnecting, so the banner's visibility is decided
        // with no network.
        Fragment simTab = AppLauncher.tab(AppLauncher.startMainActivity(), 1);
        assertEquals(View.GONE, simTab.getView().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void interstitialShowsAtEveryThirdOptionsDialogOfEitherTab() {
        MainActivity activity = AppLauncher.startMainActivity();
        // Alternating the tabs shows that one count of opened options dialogs is shared by both
        // tabs rather than kept per tab.
        int[] tabs = {0, 1, 0, 1, 1, 0};
        for (int i = 0; i < tabs.length; i++) {
            AppLauncher.row(AppLauncher.tab(activity, tabs[i]), 0).findViewById(R.id.imageViewMore).performClick();
            AppLauncher.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // i % 3 == 2 holds for the third and sixth dialog. For i = 2 the latest dialog must be
            // a showing dialog that is not an AlertDialog, the interstitial. For i = 0, 1, 3 and 4
            // it must be the options AlertDialog.
            assertEquals("options dialog " + (i + 1), i % 3 == 2, !(latest instanceof AlertDialog) && latest.isShowing());
            // Dismisses the options dialog so the next click starts with no dialog open.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void resultsRefreshRecentOrReloadTheSimTab() {
        List<Intent> received = new ArrayList<>();
        // Records every local refreshRecent broadcast sent while the test runs.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("refreshRecent"));
        MainActivity activity = AppLauncher.startMainActivity();
        Intent refresh = new Intent().setData(Uri.parse("Refresh"));
        Fragment phoneTab = AppLauncher.tab(activity, 0);
        Fragment simTab = AppLauncher.tab(activity, 1);

        // None of these three calls sends refreshRecent: one result is cancelled, and the two OK
        // results carry data other than the Refresh URI.
        phoneTab.onActivityResult(111, Activity.RESULT_CANCELED, refresh);
        phoneTab.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.parse("Other")));
        simTab.onActivityResult(112, Activity.RESULT_OK, new Intent().setData(Uri.parse("Other")));
        AppLauncher.idle();
        assertEquals(0, received.size());
        // With RESULT_OK and the Refresh URI, each tab sends one broadcast, which makes two.
        phoneTab.onActivityResult(111, Activity.RESULT_OK, refresh);
        simTab.onActivityResult(112, Activity.RESULT_OK, refresh);
        AppLauncher.idle();
        assertEquals(2, received.size());

        AppLauncher.addSimContact("Bo", "0703");
        // Bo is added to the SIM store, then the SIM tab gets a cancelled result with code 111 and
        // no data. The tab reloads, so after idling it lists Amy and then Bo.
        simTab.onActivityResult(111, Activity.RESULT_CANCELED, null);
        AppLauncher.idle();
        assertTrue(AppLauncher.describe(activity).endsWith("Tab SIM: Search from 2 contacts\n  Amy  0702\n  Bo  0703\n"));
    }

    @Test
    public void preferencesAreReadBackAndTheNetworkIsChecked() {
        // An unset key returns the given default, 7; after the write, the stored 3 is returned
        // instead.
        assertEquals(7, AppUtils.readIntPref(context, "count", 7));
        AppUtils.writeIntPref(context, "count", 3);
        assertEquals(3, AppUtils.readIntPref(context, "count", 7));
        assertEquals("none", AppUtils.readStringPref(context, "name", "none"));
        AppUtils.writeStringPref(context, "name", "Amy");
        assertEquals("Amy", AppUtils.readStringPref(context, "name", "none"));
        // getStringPref reads back the value that writeStringPref stored.
        assertEquals("Amy", AppUtils.getStringPref(context, "name", "none"));

        // Robolectric starts with an active network, so the check is true until disconnect clears
        // it.
        assertTrue(AppUtils.isNetworkConnected(context));
        disconnect();
        assertFalse(AppUtils.isNetworkConnected(context));
    }
}
