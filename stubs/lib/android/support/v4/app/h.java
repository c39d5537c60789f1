package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the fragment base under its short library name: hands each call on to
 * androidx.fragment.app.Fragment and each of Fragment's callbacks on to the short name the app
 * overrides.
 */
public class h extends Fragment {

    /** The fragment's view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Activity result (onActivityResult). */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** Permission result (onRequestPermissionsResult). */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Visibility hint (setUserVisibleHint). */
    public void c(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /** Teardown of the view (onDestroyView). */
    public void s() {
        super.onDestroyView();
    }

    public final FragmentActivity g() {
        return getActivity();
    }

    public final Resources h() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public final void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        c(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        s();
    }
}
