// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.global_components.network;

import com.taboola.android.global_components.network.handlers.TBLKibanaHandler;
import com.taboola.android.global_components.network.handlers.TBLKustoHandler;

public class TBLNetworkManager {
    private final TBLKustoHandler kustoHandler = new TBLKustoHandler();
    private final TBLKibanaHandler kibanaHandler = new TBLKibanaHandler();

    public TBLKustoHandler getKustoHandler() {
        return kustoHandler;
    }

    public TBLKibanaHandler getKibanaHandler() {
        return kibanaHandler;
    }
}
