/*
 * Robolectric tests for the dialer activity, the dialer home-screen widget and the shortcut
 * configuration activity. startDialer builds the dialer from a given intent through its full
 * lifecycle, and pressCall clicks its call button. The tests then read the shadows for requested
 * permissions, toasts and started activities. The widget tests place a widget through the shadow
 * AppWidgetManager, click its root layout and check the intent that opens the dialer.
 */
package com.dev.simcontactsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.dev.simcontactsmanager.host.AppLauncher;
import com.dev.simcontactsmanager.widget.MyWidgetProviderDialer;
import com.dev.simcontactsmanager.widget.WidgetConfigurationDialerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerWidgetAndShortcutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Dialer_Activity startDialer(Intent intent) {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and the intent extras are read before the test looks at views.
        return Robolectric.buildActivity(Dialer_Activity.class, intent).setup().get();
    }

    private void pressCall(Activity dialer) {
        dialer.findViewById(R.id.buttonCall).performClick();
    }

    @Test
    public void dialerShowsTheNumberAndCallsOnceAllowed() {
        // The NUMBER extra fills the number field.
        Dialer_Activity dialer = startDialer(new Intent(app, Dialer_Activity.class).putExtra("NUMBER", "0600"));
        assertEquals("0600", ((EditText) dialer.findViewById(R.id.editTextNumber)).getText().toString());
        pressCall(dialer);
        // Without a granted CALL_PHONE permission, the first press requests it instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(dialer).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the request shows a toast and starts nothing, so the next started activity is
        // null.
        AppLauncher.answerPermissions(dialer, false);
        assertEquals("SIM and phone contacts needs CALL_PHONE permission to make call from app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialer).getNextStartedActivity());

        pressCall(dialer);
        // A second press asks again; granting it starts an ACTION_CALL with a tel: URI built from
        // the field, here tel:0600.
        AppLauncher.answerPermissions(dialer, true);
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0600", call.getDataString());
    }

    @Test
    public void dialerFromTheWidgetStartsEmptyAndRefusesABlankNumber() {
        // The permission is granted up front, so only the blank-number check can stop the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Dialer_Activity dialer = startDialer(new Intent(app, Dialer_Activity.class).putExtra("TAG", "FROM_WIDGET"));
        ((EditText) dialer.findViewById(R.id.editTextNumber)).setText(" ");
        // The field holds a single space, so input made only of whitespace is treated as blank.
        pressCall(dialer);
        assertEquals("Number can not be blank", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialer).getNextStartedActivity());
    }

    @Test
    public void widgetClickOpensTheDialerInANewTask() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the given layout for the provider, and the test clicks that view's
        // root layout.
        int id = widgets.createWidget(MyWidgetProviderDialer.class, R.layout.widget_layout_dialer);
        widgets.getViewFor(id).findViewById(R.id.layWidgetMain).performClick();
        AppLauncher.idle();
        // The started activity is read from the application's shadow because no activity exists in
        // this test.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Dialer_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("FROM_WIDGET", opened.getStringExtra("TAG"));
        // Masking the flags checks that FLAG_ACTIVITY_NEW_TASK is set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shortcutReturnsTheDialerWithLabelAndIcon() {
        // Started with ACTION_CREATE_SHORTCUT, the activity sets a shortcut result and finishes
        // during setup.
        Activity config = Robolectric.buildActivity(WidgetConfigurationDialerActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        Intent result = shadowOf(config).getResultIntent();
        assertEquals(Dialer_Activity.class.getName(),
                ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals("Phone", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The test checks only that the icon bitmap is present, not what it shows.
        assertNotNull((Bitmap) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertTrue(config.isFinishing());
    }

    @Test
    public void bootBindsTheClickOfPlacedWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.bindAppWidgetId(7, new ComponentName(app, MyWidgetProviderDialer.class));
        // The widget is bound directly with id 7, and the boot broadcast is sent afterwards;
        // clicking that widget must then open the dialer.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.idle();
        widgets.getViewFor(7).findViewById(R.id.layWidgetMain).performClick();
        AppLauncher.idle();
        assertEquals(Dialer_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
