package com.ue.projects.framework.ueconnectivity.interfaces;

/**
 * Result of {@link com.ue.projects.framework.ueconnectivity.Connections#getAsyncDataResponse}:
 * the body, or an error code (an HTTP status, or one of the Connections.ERROR_* codes).
 */
public interface ConnectionResult {
    void onConnectionSuccess(String result);

    void onConnectionError(int error);
}
