package com.ue.projects.framework.ueregistro.listener;

/**
 * Events of the login and registration screens, for the app's analytics. The app hands one in
 * with UERegistroManager.setRegistroEventInterface; until then a listener that records nothing is
 * used.
 */
public interface OnRegistroEventListener {

    void onEvent(String event);

    void onEventCreateAccountOpened();

    void onEventCreateAccountClicked();

    void onEventCreateAccountBackToLoginClicked();

    void onEventRegistered();

    void onEventLoginPasswordOpened();

    void onEventLoginPasswordInitSessionClicked();
}
