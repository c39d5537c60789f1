/*
 * Shows the SIM card's contacts in a searchable list and lets the user call, text, edit, delete or
 * copy them to the device contacts, either one at a time through an options dialog or in bulk
 * through a multi-select action mode. LoadContactsTask reads and sorts the records off the main
 * thread and, when it finishes, fills allContacts and filteredContacts; the search watcher narrows
 * filteredContacts and the inline adapter renders it. selectedContacts is shared by the adapter,
 * the action-mode callback and the delete and copy tasks, and it is emptied when the action mode
 * ends, so those tasks read it before they finish the mode. A local "refreshSIMContacts" broadcast
 * reloads the list while the view exists, and the fragment sends "refreshDeviceContacts" after
 * copies and "refreshRecent" after one kind of activity result.
 */
package com.dev.simcontactsmanager.simcontacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.Window;
import android.view.WindowManager;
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
import com.dev.simcontactsmanager.model.ContactRecord;
import com.dev.simcontactsmanager.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class SimContactsFragment extends Fragment {
	private TextView emptyView;
	private EditText searchEditText;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Number of the contact last acted on, kept in a field so the permission callback can still
	 * place the call after CALL_PHONE is granted.
	 */
	private String selectedNumber;
	/**
	 * Every loaded record in the sorted order produced by LoadContactsTask; replaced as a whole on
	 * each load.
	 */
	private ArrayList<ContactRecord> allContacts = new ArrayList<>();
	/**
	 * Records ticked in multi-select mode. They are the same objects as in filteredContacts and
	 * are compared by identity, since ContactRecord does not override equals.
	 */
	private ArrayList<ContactRecord> selectedContacts = new ArrayList<>();
	/**
	 * Records currently shown, indexed by list position. It is a subset of allContacts holding the
	 * same objects, so edits made through it appear in both lists.
	 */
	private ArrayList<ContactRecord> filteredContacts = new ArrayList<>();
	/**
	 * Tracks whether the check_all menu item is in its select or unselect state.
	 */
	boolean allSelected = false;
	/**
	 * Current multi-select mode, kept so that tab changes and the bulk tasks can finish it.
	 */
	private ActionMode actionMode;
	private AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		// Without a parent container no view is built, and nothing is registered or loaded.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_sim_contacts,
				container, false);

		// Undone in onDestroyView, so the receiver lives only as long as the view.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(simRefreshReceiver,
						new IntentFilter("refreshSIMContacts"));

		searchEditText = rootView.findViewById(R.id.editText1);
		emptyView = rootView.findViewById(R.id.textView1);
		emptyView.setVisibility(View.GONE);
		listView = rootView.findViewById(R.id.listView1);
		progressBar = rootView.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		// Modal multiple choice starts an action mode on long press, and ActionModeCallback then
		// tracks the selections.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(
                new ActionModeCallback());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showContactOptions(position);

            }
        });
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case-insensitive substring match on either name or number; for example, the
				// query "55" keeps every contact whose number contains 55. The list is rebuilt
				// from allContacts each time rather than narrowed from the last result, so
				// deleting characters widens it again.
				String found = searchEditText.getText().toString().toLowerCase();
				filteredContacts = new ArrayList<>();
				for (int i = 0; i < allContacts.size(); i++) {
					if (allContacts.get(i).getName().toLowerCase()
							.contains(found)
							|| allContacts.get(i).getNumber().toLowerCase()
									.contains(found)) {
						filteredContacts.add(allContacts.get(i));
					}
				}
				contactAdapter.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Each view creation starts a fresh load of the SIM records.
		new LoadContactsTask().execute();

		adView = rootView.findViewById(R.id.adView);
		// The banner is requested only when AppUtils reports a connection, and loadAdView's
		// listener makes it visible once an ad arrives.
		if (AppUtils.isNetworkConnected(getActivity())) {
			loadAdView();
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 111 reloads the SIM list whatever the result.
		if (requestCode == 111) {
			new LoadContactsTask().execute();
		}
		// For request code 112, only an OK result whose data URI reads exactly "Refresh" is passed
		// on as a refreshRecent broadcast.
		if (requestCode == 112) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getData() != null
						&& data.getData().toString().equals("Refresh")) {
					sendRefreshRecentBroadcast();
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// if tab is not visible and action mode is active it should finish here
		if (!isVisibleToUser && actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 3 matches the request made in callNumber; selectedNumber still holds the number
		// chosen before the prompt.
		case 3:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + selectedNumber));
				startActivity(intent);
			} else {

				Toast.makeText(
						getActivity(),
						"" + getString(R.string.app_name)
								+ " needs CALL_PHONE permission to make call from app",
						Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * Renders each row from filteredContacts by position. A row shows either call and SMS buttons
	 * or a checkbox, depending on whether any selection exists.
	 */
	private BaseAdapter contactAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows carry their ViewHolder as a tag, although the child views are still
			// looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_sim_contacts_list_items, parent,
						false);
				holder = new ViewHolder();
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textName = convertView
					.findViewById(R.id.textViewName);
			holder.textNumber = convertView
					.findViewById(R.id.textViewNumber);
			holder.checkBox = convertView
					.findViewById(R.id.checkBox1);

			holder.imageIcon = convertView
					.findViewById(R.id.imageViewIcon);
			holder.imageMessage = convertView
					.findViewById(R.id.imageViewMessage);
			// Each button carries its row position as a tag so its click handler can find the
			// record in filteredContacts.
			holder.imageMessage.setTag(position);
			holder.imageMessage.setColorFilter(ContextCompat.getColor(getActivity(),
					R.color.sub_text_color));
			holder.imageCall = convertView
					.findViewById(R.id.imageViewCall);
			holder.imageCall.setTag(position);
			holder.imageCall.setColorFilter(ContextCompat.getColor(getActivity(),
					R.color.sub_text_color));
			holder.layCallSms = convertView
					.findViewById(R.id.layCallSMS);
			holder.imageMore = convertView
					.findViewById(R.id.imageViewMore);
			holder.imageMore.setTag(position);
			holder.imageMore.setColorFilter(ContextCompat.getColor(getActivity(),
					R.color.sub_text_color));
			// Letter avatar built from the first character of the name. Names are never empty,
			// because loading skips blank names and the edit dialog refuses them, so substring(0,
			// 1) always has a character to take.
			TextDrawable letterDrawable = TextDrawable
					.builder()
					.beginConfig()
					.width(120)
					.height(120)
					.endConfig()
					.round()
					.build(filteredContacts.get(position).getName()
							.substring(0, 1),
							filteredContacts.get(position).getColor());

			holder.imageIcon.setImageDrawable(letterDrawable);
			holder.imageIcon.setCircleBackgroundColor(filteredContacts.get(
					position).getColor());
			holder.imageIcon.setBorderColor(filteredContacts.get(position)
					.getColor());

			// Both texts are styled against the current search text, so the matched part stands
			// out in the row.
			SpannableStringBuilder sbNumber = highlightNumber(filteredContacts
					.get(position).getNumber());
			SpannableStringBuilder sbName = highlightName(filteredContacts
					.get(position).getName());
			holder.textName.setText(sbName);
			holder.textNumber.setText(sbNumber);

			// While any contact is selected, every row shows a checkbox in place of the call and
			// SMS buttons.
			if(selectedContacts.size() > 0){
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.layCallSms.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.layCallSms.setVisibility(View.VISIBLE);
			}

			// The tick comes from selectedContacts rather than from the recycled view, and both
			// branches set it, so a reused row cannot keep an old tick.
			if(selectedContacts.size() > 0){
				if(selectedContacts.contains(filteredContacts.get(position)))
					holder.checkBox.setChecked(true);
				else
					holder.checkBox.setChecked(false);
			}else{
				holder.checkBox.setChecked(false);
			}

			holder.imageCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read from the tag at click time, as set by the latest
					// binding of this row.
					int pos = (int) v.getTag();
					selectedNumber = filteredContacts.get(pos).getNumber();
					callNumber();
				}
			});
			holder.imageMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					selectedNumber = filteredContacts.get(pos).getNumber();
					sendSms();
				}
			});

			holder.imageMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					showContactOptions(pos);
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return filteredContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView textName;
			TextView textNumber;
			ImageView imageMessage, imageCall;
			CheckBox checkBox;
			CircleImageView imageIcon;
			LinearLayout layCallSms;
			ImageView imageMore;
		}
	};

	/**
	 * Each call counts toward the interstitial counter before the options dialog opens.
	 */
	private void showContactOptions(final int position) {
		maybeShowInterstitial();
		// The record itself is captured so the delete branch removes that object from both lists,
		// even if positions have shifted by then.
		final ContactRecord record = filteredContacts.get(position);
		final String id = filteredContacts.get(position).getId();
		final String name = filteredContacts.get(position).getName();
		final String number = filteredContacts.get(position).getNumber();
		CharSequence[] options = new CharSequence[] {
				getString(R.string.edit_contact),
				getString(R.string.delete),
				getString(R.string.copy_to_device),
				getString(R.string.edit_number_before_call),
				getString(R.string.copy_number)};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(name + " - " + number);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Indexes follow the options array: 0 edit, 1 delete, 2 copy to device, 3 open
				// Dialer_Activity with the number, 4 copy the number to the clipboard.
				switch(which) {
					case 0:
						showEditDialog(position, id, name, number);
						break;
					case 1:
						new AlertDialog.Builder(getActivity())
								.setTitle("Delete")
								.setMessage("Are you sure you want to delete "+ name + " ?")
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The SIM row is deleted first, then the same record
										// object is dropped from both lists and the hint's count
										// is refreshed.
										deleteFromSim(name, number);
										filteredContacts.remove(record);
										allContacts.remove(record);
										contactAdapter.notifyDataSetChanged();
										searchEditText.setHint("Search from " + filteredContacts.size() + " contacts");
									}})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
						break;
                    case 2:
                        // copyContact returns the message to show whether it succeeded or failed;
                        // the device-contact screens are told to refresh either way.
                        String msg = copyContact(name, number);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        sendRefreshDeviceContactsBroadcast();
                        break;
					case 3:
						startActivity(new Intent(getActivity(), Dialer_Activity.class).putExtra("NUMBER", number));
						break;
					case 4:
						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							clipboard.setPrimaryClip(ClipData
									.newPlainText("Copied Text", number));
							Toast.makeText(getActivity(), getString(R.string.number_copied_to_clipboard), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}

			}
		});
		builder.show();
	}

	private void deleteFromSim(String name, String number) {

		// Rows are matched by tag and number rather than by id, so callers pass the displayed name
		// and number.
		Uri uri = Uri.parse("content://icc/adn");
		ContentResolver cr = getActivity().getContentResolver();
		String where = "tag=? AND number=?";
		cr.delete(uri, where, new String[] { name, number });
		cr.notifyChange(uri, null);

	}

	private void sendSms() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:" + selectedNumber));
		startActivity(intent);
	}

	/**
	 * Calls at once when CALL_PHONE is held; otherwise it asks for the permission with request
	 * code 3, and onRequestPermissionsResult places the call if it is granted.
	 */
	private void callNumber() {
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + selectedNumber));
			startActivity(callIntent);
		} else {
			requestPermissions(
					new String[] { Manifest.permission.CALL_PHONE }, 3);
		}

	}

	/**
	 * Bolds and colors the first case-insensitive occurrence of the search text in the name. For
	 * example, with the query "an" and the name "Daniel", the lowercased name "daniel" contains it
	 * at index 1, so characters 1 to 3 are styled.
	 */
	private SpannableStringBuilder highlightName(String text) {
		SpannableStringBuilder sb;
		if (text.toLowerCase().contains(
				searchEditText.getText().toString().toLowerCase())) {
			int startPos = text.toLowerCase().indexOf(
					searchEditText.getText().toString().toLowerCase());
			int endPos = text.toLowerCase().indexOf(
					searchEditText.getText().toString().toLowerCase())
					+ searchEditText.getText().toString().toLowerCase().length();
			sb = new SpannableStringBuilder(text);
			if (startPos >= 0 && endPos >= 0) {
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				sb.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int highlightColor = ContextCompat.getColor(getActivity(), R.color.main_app_color);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						highlightColor);
				sb.setSpan(foregroundColorSpan, startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			sb = new SpannableStringBuilder(text);
		}
		return sb;
	}

	/**
	 * Same matching and styling as highlightName, applied to the number; for example, the query
	 * "12" in "0712345" is found at index 2, so characters 2 to 4 are styled.
	 */
	private SpannableStringBuilder highlightNumber(String text) {
		SpannableStringBuilder sb;
		if (text.toLowerCase().contains(
				searchEditText.getText().toString().toLowerCase())) {
			int startPos = text.toLowerCase().indexOf(
					searchEditText.getText().toString().toLowerCase());
			int endPos = text.toLowerCase().indexOf(
					searchEditText.getText().toString().toLowerCase())
					+ searchEditText.getText().toString().toLowerCase().length();
			sb = new SpannableStringBuilder(text);
			if (startPos >= 0 && endPos >= 0) {
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				sb.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int highlightColor = ContextCompat.getColor(getActivity(), R.color.main_app_color);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						highlightColor);
				sb.setSpan(foregroundColorSpan, startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			sb = new SpannableStringBuilder(text);
		}
		return sb;
	}

	// load data to listview in background
	private class LoadContactsTask extends
			AsyncTask<String, Integer, String> {
		/**
		 * names holds the display names for sorting. unsortedContacts holds records in cursor
		 * order until each one is moved into loadedContacts in sorted order.
		 */
		ArrayList<String> names = new ArrayList<>();
		ArrayList<ContactRecord> unsortedContacts = new ArrayList<>();
		ArrayList<ContactRecord> loadedContacts = new ArrayList<>();

		/**
		 * Runs on the main thread before loading; any selection is discarded because the list is
		 * about to be rebuilt.
		 */
		protected void onPreExecute() {
			// clear the task's lists for new data; the shown lists are replaced in onPostExecute
			selectedContacts = new ArrayList<>();
			names = new ArrayList<>();
			unsortedContacts = new ArrayList<>();
			emptyView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

		}

		// Do all heavy stuff to load contact info in background thread
		protected String doInBackground(String... params) {
			// Reads every row from the provider, keeping the name, _id and number columns; rows
			// with a null or empty name are skipped entirely.
			Uri simUri = Uri.parse("content://icc/adn");
			ContentResolver cr = getActivity().getContentResolver();
			Cursor simCursor = cr.query(simUri,
					null, null, null, null);
			if (simCursor != null) {
				while (simCursor.moveToNext()) {
					String name = simCursor
							.getString(simCursor.getColumnIndex("name"));
					String id = simCursor
							.getString(simCursor.getColumnIndex("_id"));
					String number = simCursor
							.getString(simCursor.getColumnIndex("number"));
					if (name != null && !name.equals("")) {
						names.add(name);
						// A random material color for each record, fixed for that record's life; a
						// reload builds new records with new colors.
						int color = ColorGenerator.MATERIAL.getRandomColor();
						unsortedContacts.add(new ContactRecord(id, name, number, color));
					}
				}
				simCursor.close();
			}

			// Names are sorted case-insensitively, and each one claims the first unclaimed record
			// with an exactly equal name. For records "Bob", "alice", "Bob" the order becomes
			// alice, Bob, Bob, and the two Bob records stay distinct because each is removed once
			// claimed.
			Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
			for (String name : names) {
				for (ContactRecord contactRecord : unsortedContacts) {
					if (contactRecord.getName().equals(name)) {
						// Breaking right after the removal keeps the for-each iterator from
						// advancing over the changed list.
						unsortedContacts.remove(contactRecord);
						loadedContacts.add(contactRecord);
						break;
					}
				}
			}

			return "Done";

		}

		protected void onPostExecute(String result) {
			// this method will call after loading contacts of sim card has
			// done. now add all this data to array and listview
			allContacts = loadedContacts;
			// A new list over the same records, so removing an entry from it does not shrink
			// allContacts.
			filteredContacts = new ArrayList<>(loadedContacts);
			if (filteredContacts.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			searchEditText.setHint("Search from " + filteredContacts.size() + " contacts");
			// Setting the text to itself fires onTextChanged, which reapplies the current query to
			// the freshly loaded allContacts.
			searchEditText.setText(searchEditText.getText().toString());
			// move cursor to end
			searchEditText.setSelection(searchEditText.getText().toString()
					.length());
			progressBar.setVisibility(View.GONE);
			// Attaching the adapter again on each load makes the list redraw from the new
			// filteredContacts.
			listView.setAdapter(contactAdapter);
		}
	}

	private void loadAdView() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner is made visible only after an ad has actually loaded.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(adRequest);
	}

	private void sendRefreshRecentBroadcast() {
		Intent intent = new Intent("refreshRecent");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				intent);
	}

	private void sendRefreshDeviceContactsBroadcast() {
		Intent intent = new Intent("refreshDeviceContacts");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				intent);
	}

	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}

	}

	/**
	 * A new interstitial is created on each call and shows itself through showInterstitialAd as
	 * soon as it loads.
	 */
	private void loadInterstitialAd() {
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

	/**
	 * Loads an interstitial on every third call, using a counter read and written through AppUtils
	 * under "pref_popup_menu_interstitial_ads". Values 0 and 1 are simply incremented; on reaching
	 * 2, the counter is reset to 0 and an ad is loaded.
	 */
	private void maybeShowInterstitial() {
		if (AppUtils.readIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0) >= 2) {
			AppUtils.writeIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0);
			loadInterstitialAd();
		} else {
			AppUtils.writeIntPref(getActivity(), "pref_popup_menu_interstitial_ads", AppUtils.readIntPref(getActivity(), "pref_popup_menu_interstitial_ads", 0) + 1);
		}
	}

	/**
	 * Edits the name and number of the record at position, and both fields must be non-empty. The
	 * SIM is updated first, and the in-memory record changes only if that update reports success.
	 */
	private void showEditDialog(final int position, final String id, final String name, final String number) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_new_contact);
		if (dialog.getWindow() != null)
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setTitle(getString(R.string.edit_contact));
		TextView save = dialog.findViewById(R.id.TextViewSave);
		TextView cancel = dialog.findViewById(R.id.TextViewCancel);
		final EditText nameEd = dialog.findViewById(R.id.editText1);
		final EditText numberEd = dialog.findViewById(R.id.EditText01);

		nameEd.setText(name);
		nameEd.setSelection(name.length());
		numberEd.setText(number);

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newName = nameEd.getText().toString();
				String newNumber = numberEd.getText().toString();

				if (newName.equals("")) {
					Toast.makeText(getActivity(), getString(R.string.name_can_not_be_blank),
							Toast.LENGTH_LONG).show();
				} else if (newNumber.equals("")) {
					Toast.makeText(getActivity(), getString(R.string.number_can_not_be_blank),
							Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					// On failure the dialog is already dismissed, and the list keeps the old
					// values.
					if (!updateSimContact(id, newName, newNumber, name, number)) {
						Toast.makeText(getActivity(), "Could not save contact to SIM card",
								Toast.LENGTH_LONG).show();
						return;
					}
					// The record is shared with allContacts, so changing it here keeps later
					// searches correct too; set() stores the same object back.
					ContactRecord record = filteredContacts.get(position);
					record.setName(newName);
					record.setNumber(newNumber);
					filteredContacts.set(position, record);
					contactAdapter.notifyDataSetChanged();
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (dialog.getWindow() != null)
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Sends the old and new name and number in one ContentValues under keys taken from the tag1 to
	 * tag4 string resources, with no selection clause, so the old values are all that identify the
	 * row. Returns true only when at least one row was updated, and any exception counts as
	 * failure. The id is only logged.
	 */
	private boolean updateSimContact(final String id, final String newName, final String newNumber,
			final String oldName, final String oldNumber) {
		Log.d("ID", String.valueOf(id));
		Uri uri = Uri.parse("content://icc/adn");

		ContentResolver cr = getActivity().getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(getResources().getString(R.string.tag1), oldName);
		cv.put(getResources().getString(R.string.tag2),oldNumber);

		cv.put(getResources().getString(R.string.tag3),newName);
		cv.put(getResources().getString(R.string.tag4),newNumber);

		try {
			int updated = cr.update(uri, cv, null, null);
			cr.notifyChange(uri, null);
			return updated > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * Builds one batch: a raw contact with null account type and name, then a name row and a phone
     * row that each take their raw contact id from the result of operation 0. A null name or phone
     * just leaves that row out. The returned text also serves as the result: CopyContactsTask
     * counts a failure by comparing it with "Error copying contact", so both strings must change
     * together.
     */
    private String copyContact(String name, String phone){
        ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();

        ops.add(android.content.ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (name != null) {
            ops.add(android.content.ContentProviderOperation
                    .newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            android.provider.ContactsContract.Data.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            name).build());
        }

        if (phone != null) {
            ops.add(android.content.ContentProviderOperation
                    .newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            android.provider.ContactsContract.Data.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                            phone)
                    .withValue(
                            android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
                            android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        try {
            getActivity().getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
            return "Contact successfully copied to device";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error copying contact";
        }


    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(simRefreshReceiver);
	}

	/**
	 * Any refreshSIMContacts broadcast reloads the list from the SIM.
	 */
	private final BroadcastReceiver simRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			new LoadContactsTask().execute();
		}
	};

	/**
	 * Drives bulk delete, bulk copy and select all for the modal multi-select list, keeping
	 * selectedContacts in step with the ticks and the subtitle.
	 */
	private class ActionModeCallback implements ListView.MultiChoiceModeListener
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // inflate contextual menu
            getActivity().getMenuInflater().inflate(
                    R.menu.delete_meu, menu);

            mode.setTitle("Select Items");
			// Stored so setUserVisibleHint and the bulk tasks can end this mode.
			actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
        {

            switch (item.getItemId())
            {
                case R.id.action_delete:
                    // retrieve selected items and delete them out
					actionMode = mode;
					// The delete runs only after confirmation. DeleteContactsTask reads
					// selectedContacts, which stays filled until the mode is finished.
					new AlertDialog.Builder(getActivity())
							.setTitle("Delete")
							.setMessage("Are you sure you want to delete " + selectedContacts.size() + " contacts?")
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									new DeleteContactsTask().execute();

								}})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();

                    return true;
				case R.id.action_copy_to_device:
					// retrieve selected items and copy them out
					actionMode = mode;
					new CopyContactsTask().execute();
					return true;
				// Toggles between selecting every visible contact and clearing the selection;
				// clearing also finishes the mode, which runs onDestroyActionMode.
				case R.id.check_all:
					if(!allSelected) {
						selectedContacts.clear();
						selectedContacts.addAll(filteredContacts);
						contactAdapter.notifyDataSetChanged();
						allSelected = true;
						item.setTitle("Unselect all");
						if(mode != null)
                            mode.setSubtitle(selectedContacts.size() + " items selected");
					}else {
						selectedContacts.clear();
						contactAdapter.notifyDataSetChanged();
						allSelected = false;
						item.setTitle("Select all");
						if(mode != null) {
							mode.setSubtitle(selectedContacts.size() + " items selected");
							mode.finish();
						}
					}
					return true;
                default:
                    Toast.makeText(getActivity(), "Clicked " +
                            item.getTitle(), Toast.LENGTH_SHORT).show();
                    return true;
            }
        }

        /**
         * Runs whenever the mode ends, including when the bulk tasks finish it. This is where the
         * shared selection is emptied and the rows go back to call and SMS buttons.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
        	allSelected = false;
            selectedContacts.clear();
            contactAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked)
        {
            /*If item is already selected or checked then remove or
            unchecked and vice-versa */
            if (!selectedContacts.contains(filteredContacts.get(position)))
            {
                selectedContacts.add(filteredContacts.get(position));
            }
            else
            {
                selectedContacts.remove(filteredContacts.get(position));
            }
			contactAdapter.notifyDataSetChanged();
            // The subtitle is null for 0, "1 item selected" for 1, and the count followed by
            // "items selected" otherwise, for example "3 items selected".
            int checkedCount = selectedContacts.size();
			String subTitle = null;
			switch (checkedCount) {
				case 0:
					subTitle = null;
					break;
				case 1:
					subTitle = "1 item selected";
					break;
				default:
					subTitle = checkedCount + " items selected";
					break;
			}
            mode.setSubtitle(subTitle);
        }
    }

	/**
	 * Deletes each selected contact from the SIM off the main thread, showing progress such as
	 * "Deleting....3/10". It then ends the action mode and reloads the list so that it matches the
	 * SIM.
	 */
	private class DeleteContactsTask extends
			AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Deleting...." + 0 + "/" + selectedContacts.size());
			progressDialog.show();
		}

		// Do all heavy stuff to delete contacts in background thread
		protected String doInBackground(String... params) {
			// Deletes by name and number, with one provider call per selected record.
			for(int i=0; i<selectedContacts.size(); i++) {
				deleteFromSim(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber());
				publishProgress(i+1);
			}
			return "Done";

		}

		/**
		 * Finishing the mode clears selectedContacts, which is why it happens only after the loop
		 * has used it; the reload then rebuilds both contact lists.
		 */
		protected void onPostExecute(String result) {
			// this method will call after deleting contact of sim card has
			// done. now do the task as per requirement
			if(actionMode != null)
				actionMode.finish();
			progressDialog.dismiss();
			new LoadContactsTask().execute();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// progress[0] is the number deleted so far, as published from doInBackground.
			progressDialog.setMessage("Deleting...." + progress[0] + "/" + selectedContacts.size());
		}

	}

	/**
	 * Copies each selected contact into the device contacts and counts failures, so the final
	 * toast reports only successes; for example, 10 selected with 2 failures shows 8.
	 */
	private class CopyContactsTask extends
			AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		/**
		 * Failed copies, detected by the error text that copyContact returns.
		 */
		int failed;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Copying...." + 0 + "/" + selectedContacts.size());
			progressDialog.show();
		}

		// Do all heavy stuff to copy contact in background thread
		protected String doInBackground(String... params) {
			for(int i=0; i<selectedContacts.size(); i++) {
				if (copyContact(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber()).equals("Error copying contact"))
					failed++;
				publishProgress(i+1);
			}
			return "Done";

		}

		/**
		 * The toast is built before the mode is finished, because finishing clears
		 * selectedContacts and the count would then come out as zero minus the failures.
		 */
		protected void onPostExecute(String result) {
			// this method will call after copying contacts of sim card has
			// done. now do the task as per requirement
			Toast.makeText(getActivity(), (selectedContacts.size() - failed) +  " contacts successfully copied to device", Toast.LENGTH_SHORT).show();
			if(actionMode != null)
				actionMode.finish();
			progressDialog.dismiss();
			sendRefreshDeviceContactsBroadcast();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setMessage("Copying...." + progress[0] + "/" + selectedContacts.size());
		}

	}
}
