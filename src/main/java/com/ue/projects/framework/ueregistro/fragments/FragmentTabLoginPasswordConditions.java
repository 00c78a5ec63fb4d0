package com.ue.projects.framework.ueregistro.fragments;

/**
 * The password-and-conditions step shown inside the registration tabs; it behaves as
 * FragmentLoginPasswordCondiciones.
 */
public class FragmentTabLoginPasswordConditions extends FragmentLoginPasswordCondiciones {

    /** Told when the user accepts the legal conditions. */
    public interface ConditionsListener {
        void onAccepted();
    }
}
