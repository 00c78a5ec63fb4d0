// Stand-in for the Taboola SDK under its com.cyratra package name (not served by any registry here): only the members this app calls.
package com.cyratra.android;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;

public final class Taboola {
    private static final TaboolaImpl IMPL = new TaboolaImpl();

    private Taboola() {
    }

    public static TaboolaImpl getTaboolaImpl() {
        return IMPL;
    }

    public static final class TaboolaImpl {
        private TaboolaImpl() {
        }

        /** No advertising id is collected here; callers treat null as "no id". */
        public TBLAdvertisingIdInfo getAdvertisingIdInfo() {
            return null;
        }
    }
}
