// Stand-in for the Permutive SDK (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.permutive.android.aaid;

import android.content.Context;

public class AaidAliasProvider {
    public AaidAliasProvider(Context context) {
    }
}
