/*
 * Static helpers read and write int and string values in one private preferences file named
 * "sharedpreferences", check for a connected network, and decode a contact's photo into a Bitmap.
 * All preference helpers open that file by the same name, so a value written by writeIntPref or
 * writeStringPref under a key is read back by readIntPref, readStringPref or getStringPref with
 * that key.
 */
package com.dev.simcontactsmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	public static int readIntPref(Context context,String prefkey,int defaultval){
		int value=context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt(prefkey, defaultval);
		return value;
	}
	public static String readStringPref(Context context,String prefkey,String defaultval){
		String value=context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString(prefkey, defaultval);
		return value;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must run
		// before isConnected.
		boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();
		return isConnected;
	}
	// Get the value from shared preference
	public static String getStringPref(Context context, String key, String defaultValue) {

		SharedPreferences sharedPref = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
		String value = sharedPref.getString(key, defaultValue);
		return value;
	}

	public static void writeIntPref(Context context,String key,int value){
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt(key, value);
		// apply writes asynchronously and does not report failure.
		editor.apply();
	}
	
	public static void writeStringPref(Context context,String key,String value){
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static Bitmap loadContactPhoto(Context context, String uri) {
		if (uri == null) { return null; }
		// A trailing "/photo" is cut off by its six characters, so ".../contacts/7/photo" becomes
		// ".../contacts/7", the contact URI that openContactPhotoInputStream expects.
		if ( uri.endsWith("/photo") ) {
			uri = uri.substring(0, uri.length()-6);
		}
		Uri contactUri = Uri.parse(uri);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
		// A null stream means the contact has no photo, so null is returned, as for a null uri.
		if (photoDataStream == null) { return null; }
		try {
			Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
			return photo;
		} finally {
			try {
				photoDataStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
