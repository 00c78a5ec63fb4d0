/*
 * Fills the whole screen with a WebView built in code. onCreate chooses the URL from the extra or
 * the master, and the back and up actions either walk the page history or close the screen.
 */
package com.ue.projects.framework.uecoreeditorial.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;

/**
 * Shows the FAQ page in a web view: the URL of extra {@link #EXTRA_URL}, else the master's
 * config.extra "urlFaq". Links stay inside the screen.
 */
public class UEFaqActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "arg_url";
    public static final String MASTER_KEY_FAQ_URL = "urlFaq";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // Reads the master only when the extra is missing or empty. If both are empty, nothing
            // loads and the page stays blank.
            url = UEMaster.getMaster(this).getConfigExtraParam(MASTER_KEY_FAQ_URL);
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(UEMaster.fixURLWithReplacementDomains(url));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only from the first page, while
        // the up arrow always finishes at once.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
