// Stand-in for the Google Mobile Ads native ad (no served version ships it): only the members this app calls.
// Nothing here loads ads, so no instance is ever produced by this stand-in.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getCallToAction();
}
