package com.ue.projects.framework.ueregistro.fragments;

import androidx.fragment.app.FragmentActivity;

import com.ue.projects.framework.ueregistro.activity.RegistroActivity;

/**
 * Base of the registration screens that show a title in RegistroActivity's header.
 */
public abstract class FragmentWithTitle extends UeRegisterBaseFragment {

    /** The activity the fragment is attached to; null once detached. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /** Shows the title in the registration header; outside RegistroActivity it sets the activity title. */
    public void setFragmentTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegistroActivity) {
            ((RegistroActivity) activity).setTitulo(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }
}
