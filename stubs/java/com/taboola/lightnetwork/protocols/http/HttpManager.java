// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.lightnetwork.protocols.http;

public class HttpManager {
    public interface NetworkResponse {
        void onResponse(HttpResponse response);

        void onError(HttpError error);
    }
}
