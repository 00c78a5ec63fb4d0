/*
 * Static helpers that log Firebase Analytics events through the application context obtained from
 * UECoreApplication. Two of them translate an int action code into an event name and log nothing
 * for a code they do not handle. The others log a fixed event name with a single string parameter.
 * Each call fetches the FirebaseAnalytics instance and builds a new Bundle, so no state is kept
 * between calls.
 */
package com.ue.projects.expansion.analitica;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;

public class EXFabricTracker {

    /**
     * Each method recognises its own action codes. PAGER_SWIPE is only handled by
     * trackFabricNoticiasCustomEvent, and SHOW_OPEN_ON_WEB and CLICK_OPEN_ON_WEB only by
     * trackFabricOpenOnWebCustomEvent. No code 2 is defined.
     */
    public static final int PAGER_SWIPE = 1;
    public static final int SHOW_OPEN_ON_WEB = 3;
    public static final int CLICK_OPEN_ON_WEB = 4;

    public static void trackFabricNoticiasCustomEvent(int action, String type) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        String KEY_EVENT;
        switch (action) {
            case PAGER_SWIPE:
                KEY_EVENT = "swipe_noticias";
                break;
            default:
                // An empty name marks an unhandled action. For example, passing CLICK_OPEN_ON_WEB
                // (4) here leaves KEY_EVENT empty, and the TextUtils check skips logging.
                KEY_EVENT = "";
        }
        if(!TextUtils.isEmpty(KEY_EVENT)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            firebaseAnalytics.logEvent(KEY_EVENT, bundle);
        }
    }

    public static void trackFabricOpenMenuCustomEvent(String origen) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", origen);
        firebaseAnalytics.logEvent("mainMenuButton", bundle);
    }

    public static void trackFabricOpenOnWebCustomEvent(int action, String url, String title) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        String KEY_EVENT;
        switch (action) {
            case SHOW_OPEN_ON_WEB:
                KEY_EVENT = "showOOW";
                break;
            case CLICK_OPEN_ON_WEB:
                KEY_EVENT = "clickOOW";
                break;
            default:
                KEY_EVENT = "";
        }
        // Both url and title go into the bundle exactly as given, including null.
        if(!TextUtils.isEmpty(KEY_EVENT)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("titulo", title);
            firebaseAnalytics.logEvent(KEY_EVENT, bundle);
        }
    }

    public static void trackVotacion(String voto) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("voto", voto);
        firebaseAnalytics.logEvent("valorarComentario", bundle);
    }
    public static void trackComment(String noticiaId) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("noticia", noticiaId);
        firebaseAnalytics.logEvent("enviarComentario", bundle);
    }
    public static void trackFirebaseEvent(String event) {
        Context context = UECoreApplication.getInstance().getApplicationContext();
        // This is the only method here that checks for a missing context before calling
        // FirebaseAnalytics.getInstance.
        if(context == null) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // Every event logged through this method carries the app version name as a "version"
        // parameter, which Utils reads for the same context.
        bundle.putString("version", Utils.getAppVersionName(context));
        firebaseAnalytics.logEvent(event, bundle);
    }
}
