/*
 * Lists the device's phone contacts in a searchable list and lets the user call, text, view, copy
 * or save them to the SIM card, one at a time or as a multi-selection. LoadContactsTask reads the
 * contacts provider on a background thread through loadContacts and hands the result to
 * allContacts and displayedContacts on the UI thread. The search box filters allContacts into
 * displayedContacts, and the adapter draws displayedContacts with the match highlighted. Row
 * positions from the ListView, the adapter and the selection callbacks all index
 * displayedContacts. selectedContacts is shared by the adapter, MultiChoiceListener and
 * CopyContactsTask. Local broadcasts trigger a reload here and ask the SIM and recent lists to
 * refresh.
 */
package com.dev.simcontactsmanager.simcontacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dev.simcontactsmanager.Dialer_Activity;
import com.dev.simcontactsmanager.R;
import com.dev.simcontactsmanager.model.Contact;
import com.dev.simcontactsmanager.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * A Fragment whose contact list, selection and ads live in the fields below; the view fields are
 * set in onCreateView and are read by the AsyncTask callbacks on the UI thread.
 */
public class PhoneContactsFragment extends Fragment {
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private EditText searchBox;
    /**
     * Drives the Select all / Unselect all toggle in the action mode menu; onDestroyActionMode
     * resets it to false.
     */
    boolean allSelected = false;
    /**
     * Set by the row call and message buttons just before callSelectedContact or
     * smsSelectedContact. It is kept across the CALL_PHONE permission request, so
     * onRequestPermissionsResult dials the same number once permission is granted.
     */
    private String selectedNumber = "";
    /**
     * The deduplicated result of the last load. Filtering reads from it but never changes it.
     */
    private ArrayList<Contact> allContacts = new ArrayList<>();
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Holds the rows currently shown. After a load its objects are separate copies of those in
     * allContacts; after a search they are the same objects taken from allContacts.
     */
    private ArrayList<Contact> displayedContacts = new ArrayList<>();
    /**
     * Stored in onCreateActionMode so the copy task and setUserVisibleHint can end the selection
     * mode from outside the listener.
     */
    private ActionMode actionMode;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * Row count comes from displayedContacts, so any change to that list or to selectedContacts
     * must be followed by notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        public int getCount() {
            return PhoneContactsFragment.this.displayedContacts.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        // Binds a row from displayedContacts.get(position), reusing the ViewHolder kept in the
        // row's tag when a recycled view comes in.
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PhoneContactsFragment.this.getActivity()).inflate(R.layout.fragment_sim_contacts_list_items, viewGroup, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
             holder.nameView = convertView.findViewById(R.id.textViewName);
            holder.numberView = convertView.findViewById(R.id.textViewNumber);
            holder.checkBox = convertView.findViewById(R.id.checkBox1);
            holder.photoView = convertView.findViewById(R.id.imageViewIcon);
            holder.messageButton = convertView.findViewById(R.id.imageViewMessage);
            // Each button stores the position in its tag, and its listener reads the tag at click
            // time. Because tags are reset on every bind, a recycled row's buttons act on the
            // contact it now shows.
            holder.messageButton.setTag(position);
            holder.messageButton.setColorFilter(ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.sub_text_color));
            holder.callButton = convertView.findViewById(R.id.imageViewCall);
            holder.callButton.setTag(position);
            holder.callButton.setColorFilter(ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.sub_text_color));
            holder.callSmsLayout = convertView.findViewById(R.id.layCallSMS);
            holder.moreButton = convertView.findViewById(R.id.imageViewMore);
            holder.moreButton.setTag(position);
            holder.moreButton.setColorFilter(ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.sub_text_color));
            // Both texts are highlighted against the current search box text, so the bold part
            // matches the filter that produced this list.
            SpannableStringBuilder numberWithHighlighting = highlightNumber(PhoneContactsFragment.this.displayedContacts.get(position).getNumber());
            SpannableStringBuilder nameWithHighlighting = highlightName(PhoneContactsFragment.this.displayedContacts.get(position).getName());
            holder.nameView.setText(nameWithHighlighting);
            holder.numberView.setText(numberWithHighlighting);
            // The fallback avatar is the first character of the name on a 120x120 round drawable
            // in the contact's color. It needs a non-empty name, because substring(0, 1) throws on
            // an empty string.
            TextDrawable letterDrawable = TextDrawable.builder().beginConfig().width(120).height(120).endConfig().round().build(PhoneContactsFragment.this.displayedContacts.get(position).getName().substring(0, 1), PhoneContactsFragment.this.displayedContacts.get(position).getColor());
            // The photo is used only when the URI is non-empty and AppUtils returns a bitmap.
            // Otherwise the letter avatar is shown, with the contact color as background and
            // border.
            if(PhoneContactsFragment.this.displayedContacts.get(position).getPhotoUri() != null && !PhoneContactsFragment.this.displayedContacts.get(position).getPhotoUri().equals("")) {
                Bitmap bitmap = AppUtils.loadContactPhoto(PhoneContactsFragment.this.getActivity(), PhoneContactsFragment.this.displayedContacts.get(position).getPhotoUri());
                if (bitmap != null) {
                    holder.photoView.setImageBitmap(bitmap);
                    holder.photoView.setBorderColor(ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.divider_color));
                } else {
                    holder.photoView.setImageDrawable(letterDrawable);
                    holder.photoView.setCircleBackgroundColor(PhoneContactsFragment.this.displayedContacts.get(position).getColor());
                    holder.photoView.setBorderColor(PhoneContactsFragment.this.displayedContacts.get(position).getColor());
                }
            } else {
                holder.photoView.setImageDrawable(letterDrawable);
                holder.photoView.setCircleBackgroundColor(PhoneContactsFragment.this.displayedContacts.get(position).getColor());
                holder.photoView.setBorderColor(PhoneContactsFragment.this.displayedContacts.get(position).getColor());
            }
            // Once anything is selected, every row switches to selection look: the checkbox is
            // shown and the call/SMS buttons are hidden. The look returns when the selection
            // empties.
            if(PhoneContactsFragment.this.selectedContacts.size() > 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.callSmsLayout.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.callSmsLayout.setVisibility(View.VISIBLE);
            }

            // The check mark comes from membership in selectedContacts, matched with contains and
            // so through the contact's equals.
            if(PhoneContactsFragment.this.selectedContacts.size() > 0 && PhoneContactsFragment.this.selectedContacts.contains(PhoneContactsFragment.this.displayedContacts.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The number is read from displayedContacts at click time, so it follows any
                    // filtering done after the row was bound.
                    PhoneContactsFragment.this.selectedNumber = PhoneContactsFragment.this.displayedContacts.get((int) view.getTag()).getNumber();
                    PhoneContactsFragment.this.callSelectedContact();
                }
            });
            holder.messageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PhoneContactsFragment.this.selectedNumber = PhoneContactsFragment.this.displayedContacts.get((int) view.getTag()).getNumber();
                    PhoneContactsFragment.this.smsSelectedContact();
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same dialog as tapping the row itself.
                    PhoneContactsFragment.this.showContactOptions((int) view.getTag());
                }
            });
            return convertView;
        }

        // Caches the row's child views, attached with setTag when a row is first inflated.
        class ViewHolder {
            TextView nameView;
            TextView numberView;
            CircleImageView photoView;
            CheckBox checkBox;
            ImageView messageButton;
            ImageView callButton;
            ImageView moreButton;
            LinearLayout callSmsLayout;
        }

    };

    /**
     * Reloads the whole list on a "refreshDeviceContacts" local broadcast. It is registered in
     * onCreateView. A reload replaces all lists, so any selection in progress is lost.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadContactsTask().execute(new String[0]);
        }
    };

    /**
     * Runs on the UI thread from the options dialog and on a background thread from
     * CopyContactsTask. The column keys come from string resources. Returns whether the SIM card
     * took the contact; a full card gives no URI back.
     */
    private boolean insertContactToSim(String name, String number) {
        // SIM phonebook provider
        Uri simUri = Uri.parse("content://icc/adn");
        // The column keys come from string resources, and the SIM provider must recognise them for
        // the insert to return a row URI.
        ContentValues cv = new ContentValues();
        cv.put(getResources().getString(R.string.tag1), name);
        cv.put(getResources().getString(R.string.tag2), number);
        Uri inserted = PhoneContactsFragment.this.getActivity()
                .getContentResolver()
                .insert(simUri, cv);
        // Observers of the SIM URI are notified whether or not the insert returned a URI.
        PhoneContactsFragment.this.getActivity()
                .getContentResolver()
                .notifyChange(simUri, null);
        return inserted != null;
    }

    // Loads an interstitial on every third opening of the options popup
    private void maybeShowInterstitialAd() {
        // The counter is kept in preferences, so it survives restarts. Example: stored 0 becomes
        // 1, then 1 becomes 2, and the next opening sees 2, writes 0 and loads an ad.
        int interstitialAdsCount = AppUtils.readIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0);
        if(interstitialAdsCount >= 2) {
            AppUtils.writeIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0);
            loadInterstitialAd();
        } else {
            // Re-reads the same preference, so the stored value is interstitialAdsCount + 1.
            AppUtils.writeIntPref(getActivity(), "pref_popup_menu_interstitial_ads", AppUtils.readIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0) + 1);
        }
    }

    private void loadInterstitialAd() {
        // A new interstitial is built for each request and shown from onAdLoaded, so it appears as
        // soon as it finishes loading. If loading fails, nothing is shown.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    private void showInterstitialAd() {
        // Guards against showing before an ad is ready or before any ad was requested.
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process for
     * "refreshSIMContacts" get it.
     */
    private void broadcastSimContactsRefresh() {
        Intent intent = new Intent("refreshSIMContacts");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Same mechanism, using the "refreshRecent" action.
     */
    private void broadcastRecentRefresh() {
        Intent intent = new Intent("refreshRecent");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The listener makes the banner visible only after an ad has loaded.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
        bannerAd.loadAd(adRequest);
    }

    private void callSelectedContact() {
        // Without CALL_PHONE, permission is requested with code 3. onRequestPermissionsResult then
        // places the call using selectedNumber.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + this.selectedNumber));
            startActivity(intent);
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
        }
    }

    private void smsSelectedContact() {
        // An ACTION_VIEW sms: URI opens a messaging app with the number filled in. No permission
        // is needed.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + this.selectedNumber));
        startActivity(intent);
    }

    /**
     * Called from LoadContactsTask.doInBackground. It fills the task's own lists, which replace
     * all three shown lists on the UI thread when the load ends, so the current selection and
     * filter are dropped then.
     */
    private void loadContacts(ArrayList<Contact> loadedContacts, ArrayList<Contact> loadedDisplayedContacts) {
        // Duplicates are found by comparing the raw number strings exactly, so the same number
        // written in two formats gives two entries. ArrayList.contains is a linear scan, so the
        // cost grows with the square of the row count.
        ArrayList<String> seenNumbers = new ArrayList<>();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI };
        // Rows come back one per phone number, sorted by display name regardless of case. A
        // contact with two numbers therefore yields two adjacent entries.
        Cursor cursor = this.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        // A null cursor leaves both lists empty, and onContactsLoaded then shows the empty view.
        if(cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int photoUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                String photoUri = "";

                while(cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    Log.d("ID", String.valueOf(id));
                    String name = cursor.getString(nameIndex);
                    String number = cursor.getString(numberIndex);
                    try {
                        // A failing photo read is caught and printed, so one bad row does not stop
                        // the load.
                        photoUri = cursor.getString(photoUriIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Skip numbers that were already added
                    if(!seenNumbers.contains(number)) {
                        seenNumbers.add(number);
                        // Colors are picked at random on each load, so a contact's avatar color
                        // can change after a reload. The same value goes to both copies, so both
                        // lists draw it alike.
                        int color = ColorGenerator.MATERIAL.getRandomColor();
                        // Two separate Contact objects are built with equal fields, one for
                        // allContacts and one for displayedContacts.
                        loadedContacts.add(new Contact(String.valueOf(id), name, number, photoUri, color));
                        loadedDisplayedContacts.add(new Contact(String.valueOf(id), name, number, photoUri, color));
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Lower-cases both strings to find the first case-insensitive match, then bolds and colors
     * that range. Example: name "Anna Bell", query "BEL": "anna bell".indexOf("bel") gives 5, and
     * the end is 5 + 3 = 8, so "Bel" is styled.
     */
    private SpannableStringBuilder highlightName(String name) {
        SpannableStringBuilder nameBuilder;
        if(name.toLowerCase().contains(this.searchBox.getText().toString().toLowerCase())) {
            int startIndex = name.toLowerCase().indexOf(this.searchBox.getText().toString().toLowerCase());
            int endIndex = name.toLowerCase().indexOf(this.searchBox.getText().toString().toLowerCase()) + this.searchBox.getText().toString().toLowerCase().length();
            nameBuilder = new SpannableStringBuilder(name);
            if (startIndex >= 0 && endIndex >= 0) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                nameBuilder.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int  color = ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.main_app_color);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                nameBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            nameBuilder = new SpannableStringBuilder(name);
        }
        return nameBuilder;
    }

    /**
     * Same matching as highlightName, applied to the number. Example: number "0612345", query
     * "234": start 3, end 6, so "234" is styled.
     */
    private SpannableStringBuilder highlightNumber(String number) {
        SpannableStringBuilder numberBuilder;
        if(number.toLowerCase().contains(this.searchBox.getText().toString().toLowerCase())) {
            int startIndex = number.toLowerCase().indexOf(this.searchBox.getText().toString().toLowerCase());
            int endIndex = number.toLowerCase().indexOf(this.searchBox.getText().toString().toLowerCase()) + this.searchBox.getText().toString().toLowerCase().length();
            numberBuilder = new SpannableStringBuilder(number);
            if (startIndex >= 0 && endIndex >= 0) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                numberBuilder.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = ContextCompat.getColor(PhoneContactsFragment.this.getActivity(), R.color.main_app_color);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                numberBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            numberBuilder = new SpannableStringBuilder(number);
        }
        return numberBuilder;
    }

    /**
     * Reads id, name and number up front into finals, so the dialog acts on the tapped contact
     * even if the list is filtered or reloaded while it is open.
     */
    private void showContactOptions(final int position) {
        maybeShowInterstitialAd();
        final String contactId = this.displayedContacts.get(position).getId();
        final String name = this.displayedContacts.get(position).getName();
        final String number = this.displayedContacts.get(position).getNumber();
        // The order of these labels must match the case numbers in the switch below, because the
        // listener gets the picked index as which.
        final CharSequence[] options = new CharSequence[]{
                this.getString(R.string.copy_to_sim),
                this.getString(R.string.view_contact),
                this.getString(R.string.edit_number_before_call),
                this.getString(R.string.copy_number)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(name + " - " + number);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch(which) {
                    case 0:
                        // Runs the SIM insert on the UI thread. On success it tells the SIM list
                        // to reload; on failure it only shows a toast.
                        if (!PhoneContactsFragment.this.insertContactToSim(name, number)) {
                            Toast.makeText(PhoneContactsFragment.this.getActivity(), "Could not save contact to SIM card", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(PhoneContactsFragment.this.getActivity(), "Successfully saved contact to SIM card", Toast.LENGTH_LONG).show();
                        broadcastSimContactsRefresh();
                        return;
                    case 1:
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens the contact by appending its CONTACT_ID to Contacts.CONTENT_URI.
                        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                        contactIntent.setData(contactUri);
                        startActivity(contactIntent);
                        return;
                    case 2:
                        // Passes the number under the "NUMBER" extra so the dialer can edit it
                        // before calling.
                        intent = new Intent(PhoneContactsFragment.this.getActivity(), Dialer_Activity.class);
                        intent.putExtra("NUMBER", number);
                        startActivity(intent);
                        return;
                    case 3:
                        ClipboardManager clipboard = (ClipboardManager) PhoneContactsFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only when the clipboard service is available; otherwise the
                        // option does nothing.
                        if(clipboard != null) {
                            ClipData clip = ClipData.newPlainText("Copied Text", number);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(PhoneContactsFragment.this.getActivity(), PhoneContactsFragment.this.getString(R.string.number_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built, and none of the setup below runs.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_sim_contacts, container, false);
        // Paired with the unregister call in onDestroyView(); each time this view is built, the
        // receiver is registered again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("refreshDeviceContacts"));
        this.searchBox = view.findViewById(R.id.editText1);
        this.emptyView = view.findViewById(R.id.textView1);
        this.emptyView.setVisibility(View.GONE);
        this.listView = view.findViewById(R.id.listView1);
        this.progressBar = view.findViewById(R.id.progressBar1);
        this.progressBar.setVisibility(View.GONE);
        // A long press starts the multi-select action mode handled by MultiChoiceListener, and
        // checked-state changes are routed there.
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(new MultiChoiceListener());
        // The load starts before the listeners are set. The adapter is attached only in
        // onContactsLoaded, so the list stays empty until then.
        new LoadContactsTask().execute(new String[0]);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PhoneContactsFragment.this.showContactOptions(position);
            }
        });
        this.searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds displayedContacts from allContacts by a case-insensitive substring
                // match on name or number. An empty query matches every contact. selectedContacts
                // is left as it was, while row positions now refer to the new list.
                String contactStr = PhoneContactsFragment.this.searchBox.getText().toString().toLowerCase();
                PhoneContactsFragment.this.displayedContacts = new ArrayList<>();

                for (int i = 0; i < PhoneContactsFragment.this.allContacts.size(); i++) {
                    if (PhoneContactsFragment.this.allContacts.get(i).getName().toLowerCase().contains(contactStr) || PhoneContactsFragment.this.allContacts.get(i).getNumber().toLowerCase().contains(contactStr)) {
                        PhoneContactsFragment.this.displayedContacts.add(PhoneContactsFragment.this.allContacts.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        bannerAd = view.findViewById(R.id.adView);
        // The banner is requested only when a network is available, so it stays hidden when
        // offline.
        if(AppUtils.isNetworkConnected(getActivity())) {
            loadBannerAd();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111 with RESULT_OK and a data URI whose text is "Refresh" triggers the
        // recent-list refresh; any other result is ignored.
        if(requestCode == 111 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            String message = data.getData().toString();
            if(message.equals("Refresh")) {
                broadcastRecentRefresh();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Matches the code used in callSelectedContact. The length check covers an empty
            // result array.
            case 3:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + this.selectedNumber));
                    startActivity(intent);
                } else {
                    Toast.makeText(this.getActivity(), this.getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
                }
                return;
            default:
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is no longer visible to the user, an open selection mode is finished,
        // which clears the selection through onDestroyActionMode.
        if(!isVisibleToUser && actionMode != null) {
            actionMode.finish();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Keeps selectedContacts in step with the modal selection and runs the menu actions on it.
     */
    private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if(id == R.id.check_all) {
                // Select all copies every contact in displayedContacts, which is the filtered
                // list, not allContacts. Unselect all clears the selection and ends the mode.
                if(!allSelected) {
                    selectedContacts.clear();
                    selectedContacts.addAll(displayedContacts);
                    adapter.notifyDataSetChanged();
                    allSelected = true;
                    item.setTitle("Unselect all");
                    if(mode != null) {
                        mode.setSubtitle(selectedContacts.size() + " items selected");
                    }
                } else {
                    selectedContacts.clear();
                    adapter.notifyDataSetChanged();
                    allSelected = false;
                    item.setTitle("Select all");
                    if(mode != null) {
                        mode.setSubtitle(selectedContacts.size() + " items selected");
                        mode.finish();
                    }

                }

                return true;
            } else if(id == R.id.action_save) {
                // An empty selection only shows a toast, so the copy task never starts with
                // nothing to copy.
                if(selectedContacts.size() > 0) {
                    new CopyContactsTask().execute(new String[0]);
                } else {
                    Toast.makeText(PhoneContactsFragment.this.getActivity(), PhoneContactsFragment.this.getString(R.string.please_select_contacts), Toast.LENGTH_LONG).show();
                }

                return true;
            } else {
                Toast.makeText(PhoneContactsFragment.this.getActivity(), "Clicked "+ item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            PhoneContactsFragment.this.getActivity().getMenuInflater().inflate(R.menu.copy_to_sim_menu, menu);
            mode.setTitle("Select Items");
            // Kept so that code outside this listener can finish the mode.
            PhoneContactsFragment.this.actionMode = mode;
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by Done, Unselect all, the copy task or hiding
            // the fragment. It is what resets every row back to the call/SMS look.
            allSelected = false;
            selectedContacts.clear();
            adapter.notifyDataSetChanged();
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Membership is toggled by looking the contact up in selectedContacts, and the checked
            // argument is ignored. The contact is added when absent and removed when present.
            if(!PhoneContactsFragment.this.selectedContacts.contains(PhoneContactsFragment.this.displayedContacts.get(position))) {
                PhoneContactsFragment.this.selectedContacts.add(PhoneContactsFragment.this.displayedContacts.get(position));
            } else {
                PhoneContactsFragment.this.selectedContacts.remove(PhoneContactsFragment.this.displayedContacts.get(position));
            }
            adapter.notifyDataSetChanged();
            int numContactsSelected = PhoneContactsFragment.this.selectedContacts.size();
            String subtitle = null;

            // Subtitle by count: 0 clears it (null), 1 shows "1 item selected", and 5 shows "5
            // items selected".
            switch (numContactsSelected) {
                case 0:
                    subtitle = null;
                    break;
                case 1:
                    subtitle = "1 item selected";
                    break;
                default:
                    subtitle = numContactsSelected + " items selected";
                    break;
            }
            mode.setSubtitle(subtitle);
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    /**
     * Copies each selected contact to the SIM card off the UI thread. The progress dialog opens in
     * onPreExecute, and the result toast and cleanup run in onPostExecute.
     */
    private class CopyContactsTask extends AsyncTask {
        ProgressDialog progressDialog;
        /**
         * Counts successful inserts. It is compared with the selection size in showCopyResult to
         * choose the toast wording.
         */
        int saved;

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) passes that String[] itself as the varargs array, so this
            // cast holds.
            return copyContacts((String[]) params);
        }

        protected String copyContacts(String... params) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Progress is published before each insert, and the value is 1-based. With 3
                // selected the dialog shows 0/3, then 1/3, 2/3 and 3/3, where "2/3" means the
                // second contact is being copied.
                publishProgress(new Integer[]{i + 1});
                if (insertContactToSim(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber())) {
                    saved++;
                }
            }

            return "Done";
        }

        protected void showCopyResult(String result) {
            // The selection is counted before actionMode.finish(), because finishing clears
            // selectedContacts through onDestroyActionMode.
            Toast.makeText(PhoneContactsFragment.this.getActivity(), (saved < selectedContacts.size() ? "Saved only " : "Successfully saved ") + saved + " contacts", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            // The SIM list is asked to reload even when some inserts failed.
            broadcastSimContactsRefresh();
            if(actionMode != null) {
                actionMode.finish();
            }
        }

        protected void updateCopyProgress(Integer... values) {
            this.progressDialog.setMessage("Copying...." + values[0] + "/" + selectedContacts.size());
        }

        @Override
        protected void onPostExecute(Object result) {
            showCopyResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(PhoneContactsFragment.this.getActivity());
            this.progressDialog.setMessage("Copying....0/" + selectedContacts.size());
            this.progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // publishProgress received an Integer[] as its varargs array, so the cast to Integer[]
            // holds.
            updateCopyProgress((Integer[]) values);
        }
    }

    /**
     * Loads contacts into lists owned by the task, so the background thread never touches the
     * fields the adapter reads. onPostExecute swaps them in on the UI thread.
     */
    private class LoadContactsTask extends AsyncTask {
        ArrayList<Contact> loadedContacts = new ArrayList<>();
        ArrayList<Contact> loadedDisplayedContacts = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchContacts((String[]) params);
        }

        protected String fetchContacts(String... params) {
            loadContacts(loadedContacts, loadedDisplayedContacts);
            return "Done";
        }

        protected void onContactsLoaded(String result) {
            allContacts = loadedContacts;
            // A fresh empty selection goes with the fresh lists, so rows draw in the call/SMS
            // look.
            selectedContacts = new ArrayList<>();
            displayedContacts = loadedDisplayedContacts;
            if(displayedContacts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The hint shows the deduplicated count. For example, 120 phone rows with 10 repeated
            // numbers give "Search from 110 contacts".
            searchBox.setHint("Search from " + displayedContacts.size() + " contacts");
            progressBar.setVisibility(View.GONE);
            // The adapter is set again after every load, which redraws the list from the new
            // displayedContacts.
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPostExecute(Object result) {
            onContactsLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Hides the empty view and shows the spinner until onContactsLoaded hides the spinner
            // again.
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
