package com.ue.projects.framework.ueconnectivity;

import android.content.Context;
import android.text.TextUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

/**
 * Session cookies of the app: a {@link CookieManager} installed as the process' default
 * {@link CookieHandler}, so every HttpURLConnection (Volley's and {@link Connections}') stores the
 * cookies the servers set and sends them back.
 */
public class UECookiesManager {

    private static UECookiesManager sInstance;

    private final CookieManager mCookieManager;

    private UECookiesManager() {
        CookieHandler current = CookieHandler.getDefault();
        if (current instanceof CookieManager) {
            mCookieManager = (CookieManager) current;
        } else {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(mCookieManager);
        }
    }

    public static synchronized UECookiesManager get() {
        if (sInstance == null) sInstance = new UECookiesManager();
        return sInstance;
    }

    /** Every stored cookie as a Cookie header value ("a=1; b=2"), or "" when there is none. */
    public String getStringCookies(Context context) {
        StringBuilder builder = new StringBuilder();
        for (HttpCookie cookie : cookies()) {
            if (cookie.hasExpired()) continue;
            if (builder.length() > 0) builder.append("; ");
            builder.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    /** The stored cookie {@code name} as "name=value", or null when there is none. */
    public String getCookieStr(Context context, String name) {
        if (TextUtils.isEmpty(name)) return null;
        for (HttpCookie cookie : cookies()) {
            if (!cookie.hasExpired() && name.equals(cookie.getName())) {
                return cookie.getName() + "=" + cookie.getValue();
            }
        }
        return null;
    }

    private List<HttpCookie> cookies() {
        return mCookieManager.getCookieStore().getCookies();
    }
}
