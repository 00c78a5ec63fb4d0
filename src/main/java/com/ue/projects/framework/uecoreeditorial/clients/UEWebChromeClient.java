/*
 * Shows a web page's full-screen content over the activity. The view the web view hands over is
 * added to the window's decor view at full size, and it is removed when the web view asks to hide
 * it. Only one such view is kept at a time.
 */
package com.ue.projects.framework.uecoreeditorial.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that lets embedded players (e.g. YouTube) go full screen: the player's view is
 * laid over the activity's window and the listener is told when full screen starts and ends.
 */
public class UEWebChromeClient extends WebChromeClient {

    public interface OnFullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final Activity mActivity;
    private final OnFullscreenListener mListener;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public UEWebChromeClient(Activity activity, OnFullscreenListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is already shown is refused at once by telling its
        // callback that the view is hidden, so the first view stays in place.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) mListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) return;
        ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
        // This is cleared before the callback runs, so a nested onHideCustomView call stops at the
        // null check above.
        mCustomView = null;
        if (mCustomViewCallback != null) mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        if (mListener != null) mListener.onFullscreenChanged(false);
    }
}
