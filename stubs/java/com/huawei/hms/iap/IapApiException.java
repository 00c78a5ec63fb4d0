// Stand-in for Huawei HMS/HMF (not served by any registry here): only the members this app calls.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Status status;

    public IapApiException(Status status) {
        super(status == null ? null : status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status == null ? 0 : status.getStatusCode();
    }
}
