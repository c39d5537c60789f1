package com.dev.simcontactsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dev.simcontactsmanager.host.AppLauncher;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


public class SimTabTest extends TabTest {

    public SimTabTest() {
        // Index 1 points the base's helpers at the SIM tab.
        super(1);
    }

    private void confirm() {
        // Deletes go through a confirmation AlertDialog; idling after the click lets the delete
        // and the reload finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    private String simStore() {
        StringBuilder out = new StringBuilder();
        // Builds name=number; for each row in store order, so an empty store gives an empty
        // string; try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, null)) {
            while (c.moveToNext()) {
                out.append(c.getString(c.getColumnIndex("name"))).append('=').append(c.getString(c.getColumnIndex("number"))).append(';');
            }
        }
        return out.toString();
    }

    private String tabText() {
        // Keeps the text after Tab SIM: , which is this tab's hint followed by its rows.
        return AppLauncher.describe(activity).split("Tab SIM: ")[1];
    }

    @Test
    public void listsNamedEntriesByNameIgnoringCase() {
        // The entry with an empty name is neither listed nor counted, which leaves 2 contacts
        // sorted by name.
        start("sim|zed|0701", "sim||0703", "sim|Amy|0702");
        assertEquals("Search from 2 contacts\n  Amy  0702\n  zed  0701\n", tabText());
    }

    @Test
    public void showsTheEmptyTextWithoutEntries() {
        start("phone|Anna Bell|0600");
        assertEquals("Search from 0 contacts\n  No contacts found\n", tabText());
    }

    @Test
    public void searchMatchesNameOrNumberAndHighlightsIt() {
        start("sim|zed|0701", "sim|Amy|0702");
        ((EditText) tab.getView().findViewById(R.id.editText1)).setText("ZE");
        // ZE matches zed regardless of case, and the hint still counts all 2 contacts while only
        // the match is listed.
        assertEquals("Search from 2 contacts\n  zed  0701\n", tabText());
        assertTrue(((TextView) rowView(0, R.id.textViewName)).getText() instanceof android.text.Spanned);
        ((EditText) tab.getView().findViewById(R.id.editText1)).setText("702");
        // 702 matches inside Amy's number.
        assertEquals("Search from 2 contacts\n  Amy  0702\n", tabText());
    }

    @Test
    public void callAndMessageUseTheNumber() {
        start("sim|Amy|0702");
        // Uses the same permission flow as the phone tab: a denial gives the toast, a grant starts
        // ACTION_CALL.
        rowView(0, R.id.imageViewCall).performClick();
        AppLauncher.answerPermissions(activity, false);
        assertEquals("SIM and phone contacts needs CALL_PHONE permission to make call from app", ShadowToast.getTextOfLatestToast());
        rowView(0, R.id.imageViewCall).performClick();
        AppLauncher.answerPermissions(activity, true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0702", call.getDataString());
        rowView(0, R.id.imageViewMessage).performClick();
        assertEquals("sms:0702", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void editRefusesBlankFieldsAndSavesToTheSim() {
        start("sim|Amy|0702", "sim|Bea|0703");
        // Option 0 on row 1, Bea, opens the edit dialog filled with that entry.
        chooseOption(1, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.editText1);
        EditText number = edit.findViewById(R.id.EditText01);
        assertEquals("Bea", name.getText().toString());
        name.setText("");
        // A blank name or a blank number is refused with a toast, and the dialog stays open.
        edit.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Name can not be blank", ShadowToast.getTextOfLatestToast());
        name.setText("Bea Lee");
        number.setText("");
        edit.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Number can not be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());

        number.setText("0709");
        edit.findViewById(R.id.TextViewSave).performClick();
        // The save replaces Bea=0703 with Bea Lee=0709 in the store, and the tab reloads.
        assertEquals("Amy=0702;Bea Lee=0709;", simStore());
        assertEquals("Search from 2 contacts\n  Amy  0702\n  Bea Lee  0709\n", tabText());
    }

    @Test
    public void deleteAfterConfirmationCopyToPhoneEditBeforeCallAndCopyNumber() {
        start("sim|Amy|0702", "sim|Bea|0703");
        // Option 1 on Amy asks for confirmation before deleting.
        chooseOption(0, 1);
        confirm();
        assertEquals("Bea=0703;", simStore());
        assertEquals("Search from 1 contacts\n  Bea  0703\n", tabText());

        // Option 2 copies Bea to the phone contacts, so the phone tab now lists her.
        chooseOption(0, 2);
        assertEquals("Contact successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertTrue(AppLauncher.describe(activity).startsWith("Tab Phone: Search from 1 contacts\n  Bea  0703\n"));

        // Option 3 opens the dialer with the number, and option 4 copies the number to the
        // clipboard.
        chooseOption(0, 3);
        assertEquals("0703", shadowOf(activity).getNextStartedActivity().getStringExtra("NUMBER"));

        chooseOption(0, 4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0703", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void selectionDeletesOrCopiesTheSelectedAndEndsWhenTheTabIsLeft() {
        start("sim|Amy|0702", "sim|Bea|0703", "sim|Cy|0704");
        ViewPager pager = activity.findViewById(R.id.pager);
        // Makes the SIM tab the current page, so that leaving it later can end the action mode.
        pager.setCurrentItem(1);
        ListView list = tab.getView().findViewById(R.id.listView1);
        list.setItemChecked(0, true);
        // Rows 0 and 2 are Amy and Cy, and the copy adds both to the phone tab.
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_copy_to_device, 0);
        AppLauncher.idle();
        assertEquals("2 contacts successfully copied to device", ShadowToast.getTextOfLatestToast());
        assertTrue(AppLauncher.describe(activity).startsWith("Tab Phone: Search from 2 contacts\n  Amy  0702\n  Cy  0704\n"));

        list.setItemChecked(1, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.check_all, 0);
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // check_all selects all three rows, and the delete prompt states the selection count.
        assertEquals("Are you sure you want to delete 3 contacts?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("", simStore());
        assertEquals("Search from 0 contacts\n  No contacts found\n", tabText());

        AppLauncher.addSimContact("Dee", "0705");
        // A cancelled result with code 111 reloads the SIM tab, so Dee appears and gives a row to
        // check.
        tab.onActivityResult(111, 0, null);
        AppLauncher.idle();
        list.setItemChecked(0, true);
        assertTrue(ReflectionHelpers.getField(list, "mChoiceActionMode") != null);
        pager.setCurrentItem(0);
        // Switching the pager to the phone tab finishes the SIM tab's action mode.
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
    }

    @Test
    public void refreshWhileShownChangesTheRowsWhenTheLoadEnds() {
        start("sim|Amy|0702");
        AppLauncher.addSimContact("Bea", "0703");
        // Uses the same reload timing as the phone tab, with the SIM refresh action.
        ListView list = refresh("refreshSIMContacts");
        assertEquals(list.getCount(), list.getAdapter().getCount());
        AppLauncher.idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deleteTakesANameWithAnApostrophe() {
        start("sim|Amy|0702", "sim|Dan O'Neil|0703");
        // Deleting row 1 must still work when the name contains an apostrophe.
        chooseOption(1, 1);
        confirm();
        assertEquals("Amy=0702;", simStore());
    }

    @Test
    public void editOfAnEntryGoneFromTheSimSaysSoAndKeepsTheRow() {
        start("sim|Amy|0702");
        // Empties the store without telling the tab, so the row is still listed though its entry
        // is gone.
        activity.getContentResolver().delete(Uri.parse("content://icc/adn"), null, null);
        chooseOption(0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText1)).setText("Amy Lee");
        edit.findViewById(R.id.TextViewSave).performClick();
        // The save fails with a toast, and the listed row stays unchanged.
        assertEquals("Could not save contact to SIM card", ShadowToast.getTextOfLatestToast());
        assertEquals("Search from 1 contacts\n  Amy  0702\n", tabText());
    }
}
