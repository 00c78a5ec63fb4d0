// Stand-in for Huawei HMS/HMF (not served by any registry here): only the members this app calls.
package com.huawei.hms.support.log.common;

public final class Base64 {
    private Base64() {
    }

    /** Decodes standard Base64; throws IllegalArgumentException on malformed input. */
    public static byte[] decode(String input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }
}
