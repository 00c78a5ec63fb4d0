/*
 * Saves whether analytics were already tracked into the instance-state bundle and requires every
 * subclass to provide analiticaStart.
 */
package com.ue.projects.expansion.fragments;

import android.os.Bundle;

import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;

public abstract class BaseFragment extends UEBaseFragment {

    protected static final String ANALYTIC_TRACKED_KEY = "ANALYTIC_TRACKED_KEY";

    protected boolean tracked = false;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ANALYTIC_TRACKED_KEY, tracked);
        super.onSaveInstanceState(outState);
    }

    public abstract void analiticaStart();
}
