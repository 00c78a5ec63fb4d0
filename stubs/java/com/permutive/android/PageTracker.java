// Stand-in for the Permutive SDK (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.permutive.android;

public class PageTracker {
    public void close() {
    }
}
