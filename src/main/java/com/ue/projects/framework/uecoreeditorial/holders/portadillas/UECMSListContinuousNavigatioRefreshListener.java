package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

/**
 * Told when a list reaches its end and the next page/section must be loaded.
 */
public interface UECMSListContinuousNavigatioRefreshListener {

    void onContinuousNavigationRefresh();
}
