// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.global_components.network.requests.kusto;

public class TBLGlobalExceptionTBLKustoReport {
    private final Throwable throwable;

    public TBLGlobalExceptionTBLKustoReport(Throwable throwable) {
        this.throwable = throwable;
    }
}
