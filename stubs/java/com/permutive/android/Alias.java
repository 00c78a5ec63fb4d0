// Stand-in for the Permutive SDK (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.permutive.android;

public final class Alias {
    private final String tag;
    private final String value;

    private Alias(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public static Alias create(String tag, String value) {
        return new Alias(tag, value);
    }
}
