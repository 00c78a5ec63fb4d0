// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    private static final long serialVersionUID = 1L;

    public DidomiNotReadyException(String message) {
        super(message);
    }
}
