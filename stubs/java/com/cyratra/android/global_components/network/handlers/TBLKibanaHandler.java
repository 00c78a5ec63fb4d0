// Stand-in for the Taboola SDK under its com.cyratra package name (not served by any registry here): only the members this app calls.
// There is no reporting backend here: every send answers onError at once.
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLKibanaHandler {
    public void sendGUEHExceptionToKibana(TBLGlobalExceptionTBLKibanaReport report, HttpManager.NetworkResponse response) {
        if (response != null) {
            response.onError(new HttpError("No reporting backend in this build"));
        }
    }
}
