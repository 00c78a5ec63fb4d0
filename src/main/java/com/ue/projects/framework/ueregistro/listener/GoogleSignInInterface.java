package com.ue.projects.framework.ueregistro.listener;

/**
 * Implemented by a registration activity that offers Google sign-in. The framework does not sign
 * in by itself: it only forwards the button click to the host that implements this.
 */
public interface GoogleSignInInterface {

    void onSignInClicked();
}
