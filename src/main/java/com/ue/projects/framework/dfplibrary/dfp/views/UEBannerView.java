package com.ue.projects.framework.dfplibrary.dfp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;

/**
 * Ad slot view placed in layouts as @id/bannerview. It holds one BannerDFPView as child 0 (the
 * ad area). No ad is ever loaded, so getAdViewSize() is null and isLoaded() false.
 */
public class UEBannerView extends BannerView {

    private BannerDFPView bannerDFPView;
    private AdSize adViewSize;

    public UEBannerView(Context context) {
        super(context);
        init(context);
    }

    public UEBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UEBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        bannerDFPView = new BannerDFPView(context);
        addView(bannerDFPView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BannerDFPView getBannerDFPView() {
        return bannerDFPView;
    }

    /** Size of the loaded creative, or null while nothing is loaded. */
    public AdSize getAdViewSize() {
        return adViewSize;
    }

    @Override
    public void destroy() {
        super.destroy();
        adViewSize = null;
        if (bannerDFPView != null) {
            bannerDFPView.destroy();
        }
    }
}
