/*
 * Shows the contacts tabs only after READ_CONTACTS and WRITE_CONTACTS are both granted. onCreate
 * builds them at once when both are held; otherwise it requests both with code 1 and leaves the
 * result handler to build them. If either is refused, no adapter is set and the pager stays empty
 * until the activity is created again.
 */
package com.dev.simcontactsmanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dev.simcontactsmanager.adapter.TabPagerAdapter;
import com.dev.simcontactsmanager.simcontacts.PhoneContactsFragment;
import com.dev.simcontactsmanager.simcontacts.SimContactsFragment;

/**
 * The launcher: two tabs, the phone's contacts and the SIM's contacts, shown once the contacts
 * permissions are granted, since both tabs read the contacts as soon as their views are made.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (isGranted(PERMISSIONS)) {
            showTabs();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showTabs() {
        // Tab order follows the addFragment order: phone contacts first, SIM contacts second.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PhoneContactsFragment(), getString(R.string.phone_contacts));
        adapter.addFragment(new SimContactsFragment(), getString(R.string.sim_contacts));
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks again with isGranted instead of reading grantResults, so granting only one of the
        // two shows no tabs.
        if (requestCode == 1 && isGranted(PERMISSIONS)) {
            showTabs();
        }
    }
}
