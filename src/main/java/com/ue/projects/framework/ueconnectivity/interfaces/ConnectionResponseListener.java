package com.ue.projects.framework.ueconnectivity.interfaces;

import com.ue.projects.framework.ueconnectivity.datatype.ConnectionResponse;

/**
 * Result of {@link com.ue.projects.framework.ueconnectivity.Connections#getResponseCodeFromUrl}:
 * success for a 2xx answer, otherwise the error code (an HTTP status or a Connections.ERROR_* code).
 */
public interface ConnectionResponseListener {
    void onConnectionSuccess(ConnectionResponse response);

    void onConnectionError(int error);
}
