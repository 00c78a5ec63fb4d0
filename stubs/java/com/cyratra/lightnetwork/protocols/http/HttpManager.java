// Stand-in for the Taboola SDK under its com.cyratra package name (not served by any registry here): only the members this app calls.
package com.cyratra.lightnetwork.protocols.http;

public class HttpManager {
    public interface NetworkResponse {
        void onResponse(HttpResponse response);

        void onError(HttpError error);
    }
}
