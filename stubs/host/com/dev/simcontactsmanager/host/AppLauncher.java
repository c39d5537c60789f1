package com.dev.simcontactsmanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dev.simcontactsmanager.MainActivity;
import com.dev.simcontactsmanager.R;
import com.dev.simcontactsmanager.adapter.TabPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in and launcher: under Robolectric it plays the phone around the app. It registers
 * the SIM phonebook and the contacts store, fills them from a text file, starts MainActivity,
 * answers its permission request as a user who taps Allow, lets the loads finish and prints what
 * the screen shows. Run: mvn -q test -Dtest=AppLauncher [-Dcontacts=FILE]
 * The file holds one contact a line, "sim|Name|Number" or "phone|Name|Number"; '#' starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public static final String DEFAULT_CONTACTS = "stubs/host/contacts.txt";

    @Test
    public void start() throws IOException {
        String file = System.getProperty("contacts", "");
        registerHost();
        fill(Files.readAllLines(Paths.get(file.isEmpty() ? DEFAULT_CONTACTS : file)));
        System.out.print(describe(startMainActivity()));
    }

    /** Registers both stores and runs the app's background loads as they are started. */
    public static void registerHost() {
        Robolectric.setupContentProvider(SimPhonebookProvider.class, SimPhonebookProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void fill(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            if (fields[0].trim().equals("sim")) {
                addSimContact(fields[1].trim(), fields[2].trim());
            } else {
                addPhoneContact(fields[1].trim(), fields[2].trim(), null);
            }
        }
    }

    public static void addSimContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", number);
        resolver().insert(SimPhonebookProvider.ADN, values);
    }

    /** Adds a phone contact with a name, a number and, when given, a photo; returns its id. */
    public static long addPhoneContact(String name, String number, byte[] photo) {
        long id = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", number);
        if (photo != null) {
            addData(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", photo);
        }
        return id;
    }

    private static void addData(long rawContactId, String mimeType, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, (String) value);
        }
        resolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Starts MainActivity, allows what it asks for and lets the tabs load. */
    public static MainActivity startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            answerPermissions(activity, true);
        }
        idle();
        return activity;
    }

    /** Answers the activity's pending permission request as a user who taps Allow or Deny. */
    public static void answerPermissions(Activity activity, boolean allow) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    public static Fragment tab(MainActivity activity, int position) {
        return ((TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(position);
    }

    /** The row at position of a tab's list, bound by the tab's own adapter. */
    public static View row(Fragment tab, int position) {
        ListView list = tab.getView().findViewById(R.id.listView1);
        return list.getAdapter().getView(position, null, list);
    }

    public static String describe(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment tab = tab(activity, i);
            View view = tab.getView();
            out.append("Tab ").append(pager.getAdapter().getPageTitle(i)).append(": ")
                    .append(((TextView) view.findViewById(R.id.editText1)).getHint()).append('\n');
            if (view.findViewById(R.id.textView1).getVisibility() == View.VISIBLE) {
                out.append("  ").append(((TextView) view.findViewById(R.id.textView1)).getText()).append('\n');
            }
            ListAdapter rows = ((ListView) view.findViewById(R.id.listView1)).getAdapter();
            for (int r = 0; rows != null && r < rows.getCount(); r++) {
                View row = row(tab, r);
                out.append("  ").append(((TextView) row.findViewById(R.id.textViewName)).getText())
                        .append("  ").append(((TextView) row.findViewById(R.id.textViewNumber)).getText()).append('\n');
            }
        }
        return out.toString();
    }
}
