/*
 * Hosts one WebView for subclasses, which supply the first URL through getLoadUrl. A fresh start
 * configures the view and loads that URL, while recreation configures it and restores the history
 * saved by onSaveInstanceState into the same bundle. A WebViewClient hides the progress indicator
 * when a page finishes or fails, and records failures in pageError so that refreshData reloads
 * only after an error.
 */
package com.ue.projects.expansion.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ue.projects.expansion.R;

public abstract class WebViewActivity extends BaseActivity {

    protected abstract String getLoadUrl();

    /**
     * Looked up in onCreate, so it is null before then; getWebView and loadUrl depend on it being
     * set.
     */
    private WebView webView;

    /**
     * Set by the client's error callback and cleared again by refreshData.
     */
    private boolean pageError;

    @Override
    protected int getMainLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webview_content);

        // setUpWebView runs before restoreState so the restored page already has JavaScript, zoom
        // and the progress and error client in place.
        if(savedInstanceState != null) {
            setUpWebView();
            webView.restoreState(savedInstanceState);
        } else {
            loadUrl(getLoadUrl());
        }
    }

    protected void loadUrl(String url) {
        // A null URL means nothing has loaded yet. If the same URL is already shown, the call does
        // nothing, and the settings are not applied again either.
        if(webView.getUrl() == null || !webView.getUrl().equals(url)) {
            setUpWebView();
            webView.loadUrl(url);
        }
    }

    private void setUpWebView() {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                findViewById(R.id.webview_progress).setVisibility(View.GONE);
                pageError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.webview_progress).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refreshData() {
        // The indicator shown here is hidden again by onPageFinished or onReceivedError, and a new
        // failure sets the flag again.
        if(pageError) {
            pageError = false;
            findViewById(R.id.webview_progress).setVisibility(View.VISIBLE);
            webView.loadUrl("javascript:window.location.reload( true )");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public WebView getWebView() {
        return webView;
    }

}
