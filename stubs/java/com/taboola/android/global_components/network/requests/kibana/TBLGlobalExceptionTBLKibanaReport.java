// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.global_components.network.requests.kibana;

public class TBLGlobalExceptionTBLKibanaReport {
    private final String packageName;
    private final String message;
    private final String sdkVersion;
    private final String timestamp;
    private final String advertisingId;
    private final String stacktrace;

    public TBLGlobalExceptionTBLKibanaReport(String packageName, String message, String sdkVersion,
                                             String timestamp, String advertisingId, String stacktrace) {
        this.packageName = packageName;
        this.message = message;
        this.sdkVersion = sdkVersion;
        this.timestamp = timestamp;
        this.advertisingId = advertisingId;
        this.stacktrace = stacktrace;
    }
}
