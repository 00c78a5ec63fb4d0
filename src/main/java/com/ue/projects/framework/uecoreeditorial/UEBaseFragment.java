package com.ue.projects.framework.uecoreeditorial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments. onCreateView inflates {@link #getLayoutToLoad()} unless a subclass
 * builds its own view. It tracks whether the side menu is open over it (the host calls
 * {@link #onMenuOpened()} / {@link #onMenuClosed()}).
 */
public class UEBaseFragment extends Fragment {

    private boolean mMenuOpened = false;

    /** Layout inflated by onCreateView; 0 for none. */
    protected int getLayoutToLoad() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayoutToLoad();
        if (layout != 0) {
            return inflater.inflate(layout, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Reloads the fragment's data: by default its own content ({@link #refreshDataChildren()}). */
    public void refreshData() {
        refreshDataChildren();
    }

    /** Reloads the content shown by this fragment. */
    public void refreshDataChildren() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) fragmentIsVisibleToUser();
    }

    /** The fragment is shown to the user (each time it resumes visible). */
    public void fragmentIsVisibleToUser() {
    }

    /** The fragment became the visible one (a tab or page was selected). */
    public void fragmentBecomeActive(String idSection) {
    }

    public void onMenuOpened() {
        mMenuOpened = true;
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    public void onMenuClosed() {
        mMenuOpened = false;
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    public boolean isMenuOpened() {
        return mMenuOpened;
    }

    /** The activity the fragment is attached to, or null. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /** True when the device has a network connection (sic: the framework's spelling). */
    public boolean isActiveConetion() {
        Context context = getContext();
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
