package com.ue.projects.framework.dfplibrary.dfp.interstitial;

/**
 * Shared interstitial state. While the user is in an "interaction area" (settings, forms...)
 * no interstitial may be shown; UEDFPStructureContainer.hasToShowAds reads this flag.
 */
public class InterstitialDFPSingleton {

    private static InterstitialDFPSingleton INSTANCE;

    private boolean interactionArea = false;

    public static synchronized InterstitialDFPSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialDFPSingleton();
        }
        return INSTANCE;
    }

    public void setInteractionArea(boolean interactionArea) {
        this.interactionArea = interactionArea;
    }

    public boolean isInteractionArea() {
        return interactionArea;
    }
}
