package com.ue.projects.framework.dfplibrary.dfp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ad area inside a UEBannerView (its first child). It stays empty: no ad is requested.
 */
public class BannerDFPView extends BannerView {

    public BannerDFPView(Context context) {
        super(context);
    }

    public BannerDFPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
