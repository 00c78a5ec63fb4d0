// Stand-in for the Taboola SDK under its com.taboola package name (not served by any registry here): only the members this app calls.
package com.taboola.android;

import com.taboola.android.global_components.advertisingid.TBLAdvertisingIdInfo;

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
