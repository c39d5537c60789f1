package com.dev.simcontactsmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dev.simcontactsmanager.host.AppLauncher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Starts the app on given contacts and works one tab's rows, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabTest {
    private final int position;
    protected MainActivity activity;
    protected Fragment tab;

    protected TabTest(int position) {
        this.position = position;
    }

    @Before
    public void registerHost() {
        AppLauncher.registerHost();
    }

    protected void start(String... contacts) {
        AppLauncher.fill(Arrays.asList(contacts));
        activity = AppLauncher.startMainActivity();
        tab = AppLauncher.tab(activity, position);
    }

    protected View rowView(int row, int id) {
        return AppLauncher.row(tab, row).findViewById(id);
    }

    protected void chooseOption(int row, int option) {
        rowView(row, R.id.imageViewMore).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        AppLauncher.idle();
    }

    /**
     * Sends the refresh broadcast now, so the reload has run its background part and its result
     * is yet to come back, and returns the tab's list.
     */
    protected ListView refresh(String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(action));
        return tab.getView().findViewById(R.id.listView1);
    }
}
