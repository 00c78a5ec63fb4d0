package com.ue.projects.framework.ueregistro.listener;

/**
 * Told once the session has been closed by UERegistroManager.logout.
 */
public interface OnLogoutInterface {

    void onLogout();
}
