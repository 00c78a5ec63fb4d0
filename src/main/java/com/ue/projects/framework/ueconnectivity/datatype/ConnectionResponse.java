/*
 * Immutable pair of one answer's HTTP status code and body text, set once in the constructor and
 * only read afterwards.
 */
package com.ue.projects.framework.ueconnectivity.datatype;

/** HTTP answer of a {@link com.ue.projects.framework.ueconnectivity.Connections} request. */
public class ConnectionResponse {
    private final int mResponseCode;
    private final String mBody;

    public ConnectionResponse(int responseCode, String body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getBody() {
        return mBody;
    }
}
