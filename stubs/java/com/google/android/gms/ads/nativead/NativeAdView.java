// Stand-in for the Google Mobile Ads native-ad view (no served version ships it): only the members this app calls.
// A plain FrameLayout so the app's layouts can inflate it; it renders no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
