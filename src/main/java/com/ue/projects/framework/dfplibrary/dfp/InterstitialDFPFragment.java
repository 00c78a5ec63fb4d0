package com.ue.projects.framework.dfplibrary.dfp;

import androidx.fragment.app.Fragment;

/**
 * Full-screen ad screen. Interstitials load nothing here, so this fragment is never shown; the
 * listener learns of the request's end through onInterstitialFailedToLoad.
 */
public class InterstitialDFPFragment extends Fragment {

    public interface OnInterstitialDFPFragmentListener {
        void onInterstitialLoaded();

        void onInterstitialOpened();

        void onInterstitialClosed();

        void onInterstitialFailedToLoad(int statusCode);

        boolean isStateSaved();
    }
}
