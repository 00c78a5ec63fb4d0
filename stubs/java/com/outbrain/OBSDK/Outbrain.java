// Stand-in for the Outbrain SDK (not served by any registry here): only the members this app calls.
// No recommendations are fetched here, so there is no click URL to hand back.
package com.outbrain.OBSDK;

import com.outbrain.OBSDK.Entities.OBRecommendation;

public final class Outbrain {
    private Outbrain() {
    }

    public static String getUrl(OBRecommendation recommendation) {
        return null;
    }
}
