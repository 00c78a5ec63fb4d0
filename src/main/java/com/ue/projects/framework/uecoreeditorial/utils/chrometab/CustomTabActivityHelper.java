package com.ue.projects.framework.uecoreeditorial.utils.chrometab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

/**
 * Opens a URL in a Custom Tab of the browser when one offers the Custom Tabs service, otherwise
 * through the {@link CustomTabFallback}. A Custom Tab is an ACTION_VIEW intent that carries the
 * Custom Tabs extras (the same intent androidx.browser builds).
 */
public class CustomTabActivityHelper {

    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    /** Opens the URI when no browser offers Custom Tabs. */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);

        /** Intent action of the Custom Tabs service to look for. */
        default String getCustomAction() {
            return ACTION_CUSTOM_TABS_CONNECTION;
        }
    }

    /**
     * Opens {@code uri} in a Custom Tab coloured {@code toolbarColorRes} (0: the browser's colour).
     * Without a Custom Tabs browser it calls {@code fallback}, or with no fallback sends a plain
     * ACTION_VIEW.
     */
    public static void openCustomTab(Activity activity, Uri uri, int toolbarColorRes, CustomTabFallback fallback) {
        if (activity == null || uri == null) return;
        String action = fallback != null && !TextUtils.isEmpty(fallback.getCustomAction())
                ? fallback.getCustomAction() : ACTION_CUSTOM_TABS_CONNECTION;
        boolean customTabsAvailable = !activity.getPackageManager()
                .queryIntentServices(new Intent(action), 0).isEmpty();
        if (customTabsAvailable) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Bundle extras = new Bundle();
            extras.putBinder(EXTRA_SESSION, null);
            intent.putExtras(extras);
            if (toolbarColorRes != 0) {
                intent.putExtra(EXTRA_TOOLBAR_COLOR, ContextCompat.getColor(activity, toolbarColorRes));
            }
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
                // falls through to the fallback
            }
        }
        if (fallback != null) {
            fallback.openUri(activity, uri);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // nothing can show the URI
            }
        }
    }
}
