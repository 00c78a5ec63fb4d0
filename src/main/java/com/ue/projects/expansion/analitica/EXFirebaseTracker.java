/*
 * Extends the shared Firebase tracker by post-processing its track parameter map. After the
 * superclass builds the parameters, this class adds a content premium detail to every map. For
 * premium users it also adds a subscription package marker.
 */
package com.ue.projects.expansion.analitica;

import android.content.Context;

import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.framework.ueanalitica.firebase.UEFirebaseTracker;
import com.ue.projects.framework.ueanalitica.interfaces.UETrackerListener;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import java.util.HashMap;

public class EXFirebaseTracker extends UEFirebaseTracker{

    public static final String VALUE_EX = "ex";
    public static final String CLIENT_SUBSCRIPTION_PACKAGE = "client_subs_package";
    public static final String BE_CONTENT_PREMIUM_DETAIL = "be_content_premium_detail";
    public static final String PARAM_USER_LOGIN_STATUS = "user_login_status";

    /*
    ----------------------------------------------- INIT METHODS -------------------------------------------------
     */

    public EXFirebaseTracker(Context context, String applicationId, UETrackerListener loginTracker, UEFirebaseAnalyticInterface interfaceAnalytics) {
        super(context, applicationId, loginTracker, interfaceAnalytics);
    }

    @Override
    public HashMap<String, Object> createTrackParams(Context context, String appVersionName, String[] subSections, String newsId, String newsTitle, String tags
            , String multimedia, String contentType, String theme, String navigationType, String scrollType, String source, String author
            , String iabTax, String taboolaMode, boolean isCMSList) {
        HashMap<String, Object> trackParams = super.createTrackParams(context, appVersionName, subSections, newsId, newsTitle, tags
                , multimedia, contentType, theme, navigationType, scrollType, source, author, iabTax, taboolaMode, isCMSList);

        // Added for every user, and it replaces any value the superclass stored under the same
        // key.
        trackParams.put(BE_CONTENT_PREMIUM_DETAIL, "abierto");
        // A user counts as premium if either the in-app purchase check or the web registration
        // check says so. isPremiumWeb is queried only when PurchaseManager reports not premium.
        // With a null context, the package key is left out entirely.
        if (context != null && (PurchaseManager.get(context).isPremium() || UERegistroManager.getInstance().isPremiumWeb(context))) {
            trackParams.put(CLIENT_SUBSCRIPTION_PACKAGE, VALUE_EX);
        }

        return trackParams;
    }

}
