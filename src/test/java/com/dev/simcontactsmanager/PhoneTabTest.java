/*
 * Robolectric tests for the phone-contacts tab, index 0, run through the shared TabTest base,
 * which takes the tab index in its constructor. Each test either adds phone contacts to the host
 * directly or seeds them through start with source|name|number strings. It then drives the tab's
 * list, search box, row buttons, options dialog and multi-choice action mode. Results are read
 * back from AppLauncher.describe, row views, toasts, the clipboard and the intents the activity
 * started.
 */
package com.dev.simcontactsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.amulyakhare.textdrawable.TextDrawable;
import com.dev.simcontactsmanager.host.AppLauncher;
import com.dev.simcontactsmanager.host.SimPhonebookProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

public class PhoneTabTest extends TabTest {

    public PhoneTabTest() {
        // Index 0 points the base's start, row and option helpers at the phone tab.
        super(0);
    }

    private CharSequence rowText(int position, int id) {
        // Casts the row view to TextView so that a row's text, spans included, can be checked.
        return ((TextView) rowView(position, id)).getText();
    }

    @Test
    public void listsOneRowPerNumberByNameIgnoringCaseWithPhotoOrLetter() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8x8 PNG gives bob Ray a real photo, so his row shows a bitmap rather than a letter
        // drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        AppLauncher.addPhoneContact("bob Ray", "0612", photo.toByteArray());
        // Anna Two and anna Bell share 0600, yet the expected text lists only anna Bell and counts
        // 3, so rows with the same number collapse into one. The order anna, bob, Carl ignores
        // case, and the sim entry is not shown in this tab.
        start("phone|Carl|0633", "phone|Anna Two|0600", "phone|anna Bell|0600");

        assertEquals("Tab Phone: Search from 3 contacts\n  anna Bell  0600\n  bob Ray  0612\n  Carl  0633\n",
                AppLauncher.describe(activity).split("Tab SIM")[0]);
        // anna Bell has no photo and gets a TextDrawable; bob Ray's photo gives a BitmapDrawable.
        assertTrue(((ImageView) rowView(0, R.id.imageViewIcon)).getDrawable() instanceof TextDrawable);
        assertTrue(((ImageView) rowView(1, R.id.imageViewIcon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void showsTheEmptyTextWithoutContacts() {
        // Only a SIM entry is seeded, so the phone tab shows its empty text and a hint count of 0.
        start("sim|Sim One|0700");
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.textView1).getVisibility());
        assertEquals("Search from 0 contacts", ((EditText) tab.getView().findViewById(R.id.editText1)).getHint().toString());
    }

    @Test
    public void searchMatchesNameOrNumberIgnoringCaseAndHighlightsIt() {
        start("phone|Anna Bell|0600", "phone|Bob Ray|0612");
        EditText search = tab.getView().findViewById(R.id.editText1);
        // The upper-case query BEL matches Bell in Anna Bell. The bold span runs from 5 to 8,
        // covering Bel after "Anna ".
        search.setText("BEL");
        ListView list = tab.getView().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        Spanned name = (Spanned) rowText(0, R.id.textViewName);
        StyleSpan bold = name.getSpans(0, name.length(), StyleSpan.class)[0];
        assertEquals(5, name.getSpanStart(bold));
        assertEquals(8, name.getSpanEnd(bold));

        // Digits match inside a number: 612 is found in 0612, so only Bob Ray remains.
        search.setText("612");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Ray", rowText(0, R.id.textViewName).toString());
    }

    @Test
    public void callAsksForThePermissionThenRefusesOrCalls() {
        start("phone|Anna Bell|0600");
        // The first click, made without the permission, requests CALL_PHONE.
        rowView(0, R.id.imageViewCall).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AppLauncher.answerPermissions(activity, false);
        assertEquals("SIM and phone contacts needs CALL_PHONE permission to make call from app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        rowView(0, R.id.imageViewCall).performClick();
        // After the permission is granted, the pending call goes through to tel:0600.
        AppLauncher.answerPermissions(activity, true);
        assertEquals("tel:0600", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the permission now held, a further click calls at once without asking again.
        rowView(0, R.id.imageViewCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0600", call.getDataString());
    }

    @Test
    public void messageOpensAnSmsToTheNumber() {
        start("phone|Anna Bell|0600");
        // The message button starts an ACTION_VIEW with an sms: URI, with no permission step.
        rowView(0, R.id.imageViewMessage).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:0600", sms.getDataString());
    }

    @Test
    public void optionsCopyToSimViewEditBeforeCallAndCopyNumber() {
        start("phone|Anna Bell|0600", "sim|Sim One|0700");
        // chooseOption(row, index) picks an item from the row's options dialog. Items 0 to 3 here
        // are copy to SIM, view, edit before call and copy number.
        chooseOption(0, 0);
        assertEquals("Successfully saved contact to SIM card", ShadowToast.getTextOfLatestToast());
        // The SIM tab reloads with the copied contact and shows 2 entries sorted by name.
        assertTrue(AppLauncher.describe(activity).endsWith("Tab SIM: Search from 2 contacts\n  Anna Bell  0600\n  Sim One  0700\n"));

        chooseOption(0, 1);
        // View starts an intent whose data is the contact's URI in the contacts provider.
        assertEquals("content://com.android.contacts/contacts/1", shadowOf(activity).getNextStartedActivity().getDataString());

        chooseOption(0, 2);
        // Edit before call opens Dialer_Activity with the number in the NUMBER extra.
        Intent dialer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dialer_Activity.class.getName(), dialer.getComponent().getClassName());
        assertEquals("0600", dialer.getStringExtra("NUMBER"));

        chooseOption(0, 3);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0600", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Number copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowClickOpensTheOptions() {
        start("phone|Anna Bell|0600");
        ListView list = tab.getView().findViewById(R.id.listView1);
        // A plain item click on row 0 opens the same options dialog, titled name - number.
        list.performItemClick(AppLauncher.row(tab, 0), 0, 0);
        assertEquals("Anna Bell - 0600", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void selectionSavesToSimAndRefusesAnEmptySelection() {
        start("phone|Anna Bell|0600", "phone|Bob Ray|0612");
        ListView list = tab.getView().findViewById(R.id.listView1);
        // Checking a row starts the list's multi-choice action mode, which the test reads from a
        // private ListView field.
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        list.setItemChecked(0, true);
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals("please select contacts", ShadowToast.getTextOfLatestToast());

        // The first check_all checks every row. The second clears them all and ends the mode, so
        // the call and SMS buttons show on rows again.
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        assertTrue(((CheckBox) rowView(1, R.id.checkBox1)).isChecked());
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
        assertEquals(View.VISIBLE, rowView(1, R.id.layCallSMS).getVisibility());

        list.setItemChecked(1, true);
        // A new mode is started for the final save, and check_all selects both rows.
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        AppLauncher.idle();
        // Both contacts are written to the SIM: the toast, the SIM tab's two rows and the finished
        // mode confirm the save.
        assertEquals("Successfully saved 2 contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(AppLauncher.describe(activity).endsWith("Tab SIM: Search from 2 contacts\n  Anna Bell  0600\n  Bob Ray  0612\n"));
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
    }

    @Test
    public void refreshWhileShownChangesTheRowsWhenTheLoadEnds() {
        start("phone|Anna Bell|0600");
        AppLauncher.addPhoneContact("Bob Ray", "0612", null);
        // refresh sends the named refresh action while the tab is shown. Just after, the adapter
        // still matches the list, and the new contact appears only once the load finishes on idle.
        ListView list = refresh("refreshDeviceContacts");
        assertEquals(list.getCount(), list.getAdapter().getCount());
        AppLauncher.idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void savingToAFullSimSaysWhatWasNotSaved() {
        // Fills the SIM store up to CAPACITY so that any further write fails.
        for (int i = 0; i < SimPhonebookProvider.CAPACITY; i++) {
            AppLauncher.addSimContact("Sim " + i, "07" + i);
        }
        start("phone|Anna Bell|0600");
        chooseOption(0, 0);
        // A single copy to the full SIM gives the failure toast.
        assertEquals("Could not save contact to SIM card", ShadowToast.getTextOfLatestToast());

        ListView list = tab.getView().findViewById(R.id.listView1);
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        AppLauncher.idle();
        // The batch save of the one selected contact reports how many were actually saved, here 0.
        assertEquals("Saved only 0 contacts", ShadowToast.getTextOfLatestToast());
    }
}
