package com.ue.projects.framework.uecoreeditorial.interfaces;

/** Analytics hooks the app registers in UECoreManager. */
public interface UEAnalyticInterface {
    /** Audience impression (GfK) of a screen of the given type. */
    void trackGfkImpression(String actionType);
}
