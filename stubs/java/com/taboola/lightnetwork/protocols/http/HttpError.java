// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.lightnetwork.protocols.http;

public class HttpError {
    private final String message;

    public HttpError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{" + message + "}";
    }
}
