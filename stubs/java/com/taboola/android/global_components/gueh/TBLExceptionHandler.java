// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android.global_components.gueh;

public abstract class TBLExceptionHandler {
    public TBLExceptionHandler() {
    }

    public abstract boolean isHandling(Throwable throwable);

    public abstract void handle(Throwable throwable);
}
