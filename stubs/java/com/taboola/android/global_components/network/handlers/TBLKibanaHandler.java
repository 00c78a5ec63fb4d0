// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
// There is no reporting backend here: every send answers onError at once.
package com.taboola.android.global_components.network.handlers;

import com.taboola.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;

public class TBLKibanaHandler {
    public void sendGUEHExceptionToKibana(TBLGlobalExceptionTBLKibanaReport report, HttpManager.NetworkResponse response) {
        if (response != null) {
            response.onError(new HttpError("No reporting backend in this build"));
        }
    }
}
