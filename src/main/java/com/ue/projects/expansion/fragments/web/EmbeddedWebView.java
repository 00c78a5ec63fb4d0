/*
 * Shows a menu item's web page in a WebView with pull-to-refresh, and routes the links that page
 * follows. onCreate reads the menu item and autoload flag from the arguments. onCreateView
 * configures the WebView and starts loading at once unless the fragment sits inside a tabs parent
 * and is not yet visible; in that case fragmentIsVisibleToUser starts it later. initLoad first
 * requests any runtime permissions the menu item lists, then loadWebView runs either directly or
 * from the permission result. The base class's tracked flag limits page-view analytics to one send
 * until visibility or a refresh clears it.
 */
package com.ue.projects.expansion.fragments.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.configuracion.Configuration;
import com.ue.projects.expansion.fragments.BaseFragment;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedWebView extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String ARG_MENU_ITEM = "arg_menu_item";
    private static final String ARG_AUTO_LOAD = "arg_auto_load";

    private MenuItem mMenuItem;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;
    private boolean mAutoload;
    /**
     * Set before any loading starts, so repeated visibility callbacks never start a second load or
     * a second permission request.
     */
    private boolean loaded = false;

    public EmbeddedWebView() {
    }

    public static EmbeddedWebView newInstance(MenuItem menuItem, boolean autoload) {
        EmbeddedWebView fragment = new EmbeddedWebView();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MENU_ITEM, menuItem);
        args.putBoolean(ARG_AUTO_LOAD, autoload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void analiticaStart() {
        // Sends only when the page is autoloaded or visible, and only once per reset of tracked;
        // tracked is set even when no activity is attached, so that call also counts as the send.
        if ((mAutoload || getUserVisibleHint()) && !tracked) {
            if (getActivity() != null) {
                UEAnalyticInterface analyticInterface = com.ue.projects.framework.uecoreeditorial.UECoreManager.Companion.getInstance().getAnalyticInterface();
                if (analyticInterface != null && mMenuItem != null) {
                    analyticInterface.trackGfkImpression(mMenuItem.getActionType());
                }

                // When no tags come back for the item, the page view is skipped but the GfK
                // impression above has still been sent.
                String[] analyticTags = Utils.getAnaliticaTags(mMenuItem);
                if (analyticTags != null) {
                    Analitica.sendAnalyticPageView(getActivity(),
                            analyticTags,
                            Utils.cleanText(mMenuItem.getId()),
                            null,
                            mMenuItem.getId(),
                            null,
                            "portada",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            true);
                }
            }
            tracked = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMenuItem = getArguments().getParcelable(ARG_MENU_ITEM);
            // mAutoload is only overwritten while it is false, so a true value already held is
            // kept.
            if (!mAutoload) {
                mAutoload = getArguments().getBoolean(ARG_AUTO_LOAD);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_embedded_webview, container,false);
        mWebView = view.findViewById(R.id.embedded_web_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.refresh_container);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Loads now when visible, autoloaded, without a parent fragment, or when the parent is not
        // a tabs fragment; otherwise loading waits for fragmentIsVisibleToUser.
        if (getUserVisibleHint() || mAutoload || getParentFragment() == null || !Utils.isParentTabsFragment(getParentFragment())) {
            initLoad();
        }
        return view;
    }

    @Override
    public void fragmentIsVisibleToUser() {
        super.fragmentIsVisibleToUser();
        // Clearing tracked makes each becoming-visible send a fresh page view, while initLoad does
        // nothing once loaded is set.
        tracked = false;
        analiticaStart();
        initLoad();
    }

    private void initLoad() {
        if (getContext() != null && !loaded) {
            loaded = true;
            if (!TextUtils.isEmpty(mMenuItem.getPermissions())) {
                // The permission list is split on commas with no trimming; for "A,B" with A
                // already granted, only B is requested.
                String[] permissions = mMenuItem.getPermissions().split(",");
                List<String> listPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                        listPermissions.add(permission);
                    }
                }
                if (!listPermissions.isEmpty()) {
                    // The same request code is matched in onRequestPermissionsResult, which
                    // performs the load.
                    requestPermissions(listPermissions.toArray(new String[listPermissions.size()]), 12345);
                } else {
                    loadWebView();
                }
            } else {
                loadWebView();
            }
        }
    }

    private void loadWebView() {
        if (getContext() == null) {
            return;
        }
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Runs its side effects first; a URL that checkGoTo handles is not loaded, and
                // checkExternalUrl decides for any other.
                checkGoTo(url);
                return isGoToUrl(url) || checkExternalUrl(url);
            }

            // Older String overload with the same routing as the request-based one above.
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                checkGoTo(urlNewString);
                return isGoToUrl(urlNewString) || checkExternalUrl(urlNewString);
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                // Stops the pull-to-refresh spinner once the page has finished loading, including
                // after a refresh.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mWebView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to the menu item's own origin, and the decision is
                // not retained, so the prompt logic runs again next time.
                callback.invoke(origin, isMenuItemOrigin(origin), false);
            }
        });

        // The page is loaded with the app id and configured parameters added; see
        // addCustomParamsToURL.
        String urlwithparams = addCustomParamsToURL(mMenuItem.getUrlJSON());
        mWebView.loadUrl(urlwithparams);

        // A pull-to-refresh reloads the current page and, by clearing tracked, sends the page view
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mWebView.reload();
            tracked = false;
            analiticaStart();
        });
    }

    private boolean isMenuItemOrigin(String origin) {
        if (origin == null || mMenuItem == null || mMenuItem.getUrlJSON() == null) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri baseUri = Uri.parse(mMenuItem.getUrlJSON());
        return originUri.getHost() != null
                && originUri.getHost().equalsIgnoreCase(baseUri.getHost())
                && originUri.getScheme() != null
                && originUri.getScheme().equalsIgnoreCase(baseUri.getScheme())
                && originUri.getPort() == baseUri.getPort();
    }

    /**
     * Must list the same cases checkGoTo handles, so that those URLs are consumed instead of
     * loaded.
     */
    private boolean isGoToUrl(String url) {
        return url.equals("app:settings") || url.startsWith("whatsapp:") || url.startsWith("mailto:");
    }

    private void checkGoTo(String url) {
        if (getContext() != null && url.equals("app:settings")) {
            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppSettings);
        } else if (getContext() != null && url.startsWith("whatsapp:")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (getContext() != null && url.startsWith("mailto:")) {
            String emailTo = url.split(":")[1];
            String versionName;
            try {
                // Falls back to "-" when the package info or its version cannot be read.
                versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                versionName = "-";
            }

            // Technical details appended to the email body: app name, device model, SDK level and
            // app version.
            String additionalText = "\n\nInformación técnica:\n------------------------------------------------------------------\nAplicación: " +
                    getString(R.string.app_name) + "\n" +
                    "Modelo dispositivo y Versión Android: " + android.os.Build.MODEL + " - " + Build.VERSION.SDK_INT + "\n" +
                    "Versión App: " + versionName;

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, additionalText);
            startActivity(Intent.createChooser(emailIntent,
                    getResources().getString(R.string.ajustes_contacta_elegir_email_app)));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page loads for this request code whatever the grant results are, so a refusal does
        // not block the page.
        if (requestCode == 12345) {
            loadWebView();
        }
    }

    private boolean checkExternalUrl(String url) {
        if (getContext() != null && com.ue.projects.framework.uecoreeditorial.utils.Utils.checkLinkEmbeddedWebViewExternally(getContext(), url)) {
            Utils.openOnWeb(getActivity(), getView(), url);
            return true;
        }
        String urlBase = mMenuItem.getUrlJSON();
        if (url.contains(urlBase)) {
            return false;
        }
        Utils.openOnChromeCustomTab(getActivity(), url);
        return true;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private String addCustomParamsToURL(String url) {
        String completeUrl = url;
        if (Utils.isUrlFromUE(url)) {
            try {
                String[] splitUrl = url.split("\\?");
                completeUrl = url + (splitUrl.length > 1 ? "&" : "?") + "_appid=" + Utils.md5(UECoreApplication.getInstance().getUniqueUUID()) + (!TextUtils.isEmpty(Configuration.getInstance().getParametrosUrlWeb()) ? "&" + Configuration.getInstance().getParametrosUrlWeb() :  "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return completeUrl;
    }

}
