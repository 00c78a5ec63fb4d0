/*
 * Sends the app's analytics events to Firebase Analytics and, when a monitoring URL is configured,
 * posts a JSON copy of each Firebase event to that endpoint. Simple events are built as a Bundle
 * and logged directly, while commerce, consent and page events build a Map, merge common tracking
 * params, and go through trackEvent(Context, String, Map, boolean), which moves selected keys into
 * user properties before logging. Login and registration events instead go through
 * trackEventAction, which hands a map to Analitica rather than to Firebase. State is shared
 * through the public static conversion fields, isLoginForce, and default SharedPreferences keys:
 * trackStartCheckout saves the purchase origin that trackPurchase reads and clears, and
 * trackEventAction saves the login origin that trackLoginRegisterSuccess reads and clears. The
 * Firebase paths log nothing, and post nothing to the endpoint, when getFirebaseAnalytics returns
 * null.
 */
package com.ue.projects.expansion.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.application.ExpansionApplication;
import com.ue.projects.expansion.purchases.ISkuItem;
import com.ue.projects.expansion.purchases.MainPurchaseManager;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.utils.DidomiUtils;
import com.ue.projects.expansion.utils.SnackbarItem;
import com.ue.projects.expansion.utils.SnackbarManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueanalitica.firebase.UEFirebaseTracker;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyJSONObjectConnectionListener;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import io.didomi.sdk.Didomi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and is never instantiated, so every method reads and writes the same
 * static fields and preferences.
 */
public class StatsTracker {

    private static final String ANALITICA_LOGIN_CHANNEL_FROM = "";

    /**
     * In the Map-based trackEvent, a String value under this key becomes a user property and the
     * Firebase user id, and the key is then removed from the event params.
     */
    private static final String USER_NIL_ID = "user_nil_id";

    /**
     * Its value always comes from getAppStoreType, which returns one of NUEVA_DESCARGA,
     * ACTUALIZACION or NORMAL.
     */
    public static final String APP_STORE_TYPE = "app_store_type";

    /**
     * These page keys are filled by addCommonParams, and the url one gets VALUE_BE_PAGE_URL_BASE
     * with the page appended.
     */
    private static final String PARAM_BE_PAGE_URL = "be_page_url";
    private static final String PARAM_BE_PAGE_C_TYPE = "be_page_content_type";
    private static final String PARAM_BE_PAGE_KW = "be_page_kw";

    public static final String PARAM_BE_ONCLICK = "be_onclick";
    public static final String BE_PAGE_SECTION = "be_page_section";
    /**
     * Added only by trackLoginRegisterSuccess, always with VALUE_REFERER.
     */
    private static final String BE_PAGE_REFERER = "be_page_url_referrer";

    /**
     * These three keys are used by the consent events; the label is filled only by
     * trackConsentClickEvent.
     */
    private static final String PARAM_EVENT_ACTION = "event_action";
    private static final String PARAM_EVENT_CATEGORY = "event_category";
    private static final String PARAM_EVENT_LABEL = "event_label";

    /**
     * Its value is the readable offer text built by getOzoneOfferValue for add-to-cart, checkout
     * and purchase events.
     */
    public static final String OZONE_OFFER_NAME = "ozone_offer_name";

    // beTracker for specific products
    public static String beProductJournalistConversion;
    /**
     * Read by putBeProductParams when checkout and purchase events are built; null or empty fields
     * are left out of the params.
     */
    public static String beProductNewsIDconversion;
    public static String beProductTitleConversion;
    public static String beProductSectionConversion;
    public static String beProductSubsectionConversion;

    // beTracker for specific signwalls
    public static String beSignwallJournalistConversion;
    /**
     * trackEventAction sends this with the journalist value on the registro channel whenever the
     * journalist value is non-empty, even if this one is null.
     */
    public static String beSignwallNewsIDconversion;

    /**
     * Written into every Map-based event that has non-null params, as the string "true" or "false"
     * under OBLIGATORY.
     */
    public static boolean isLoginForce = true;

    // Consent Event's
    private static final String EVENT_ACTION_IMPRESSION = "impression";
    /**
     * Used as the event_action of consent events: impressions from trackConsentShowEvent and
     * clicks from trackConsentClickEvent.
     */
    private static final String EVENT_ACTION_CLICK = "click";

    /**
     * Used both as the Firebase event name and as the event_category of every consent event.
     */
    public static final String EVENT_SHOW_CONSENT = "popup_consentimiento";

    public static final String EVENT_SHOW_LOGIN = "showlogin";
    public static final String EVENT_ADD_WHITELIST = "add_wishlist";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_REGISTER_SUCCESS = "registro_success";
    public static final String EVENT_REGISTER_SEND_EMAIL_UNIFY = "registro_unificado_envio_email";
    public static final String EVENT_OFERTA_SUCCESS = "oferta_success";
    public static final String EVENT_SHOW_ONBOARDING = "show_onboarding";
    public static final String EVENT_ASPA_LOGIN_INICIO = "aspalogininicio";

    /**
     * Button texts sent as the event_label of consent clicks; trackConsentClickEvent lowercases
     * any label before sending it.
     */
    public static final String VALUE_DECLINE_AND_SUBS = "rechazar y suscribirse";
    public static final String VALUE_OTHER_OFFER = "descubre todas las ofertas";
    public static final String VALUE_ACCEPT_AND_CONTINUE = "aceptar y continuar";
    public static final String VALUE_ACCEPT_AND_GO_TO_APP = "acepte y acceda a expansion";

    public static final String PAGE_SECTION_OFFER = "oferta";

    /**
     * In trackPurchase this key holds VALUE_FROM_CONSENT or VALUE_FROM_NO_CONSENT; in
     * trackEventAction it holds the caller's origen.
     */
    public static final String ORIGEN = "origen";
    public static final String ORIGEN_MENU = "menu";
    public static final String ORIGEN_COMMENTARIES = "comentarios";
    public static final String ORIGEN_SIGNWALL = "signwall";
    public static final String ORIGEN_PAYWALL = "paywall";
    public static final String ORIGEN_ONBOARDING = "onboarding";
    public static final String ORIGEN_REQUIRED = "loginObligatorio";
    public static final String ORIGEN_LOGOUT = "logout";
    public static final String ORIGEN_SUBS_DONE = "suscripcion_realizada";

    public static final String OBLIGATORY = "obligatorio";

    /**
     * trackPurchase checks whether the saved purchase origin contains this text, while
     * trackLoginRegisterSuccess requires the saved login origin to equal it exactly.
     */
    public static final String VALUE_FROM_CONSENT = "pop-up consent";
    private static final String VALUE_FROM_NO_CONSENT = "no pop-up consent";

    /**
     * Written by trackStartCheckout and read once by trackPurchase, which removes it so a later
     * purchase does not reuse the same origin.
     */
    public static final String PREF_PURCHASE_FROM = "pref_purchaseFrom";
    /**
     * Written by trackEventAction when it gets a channel and a non-empty origen, then read and
     * removed by trackLoginRegisterSuccess.
     */
    public static final String PREF_LOGIN_ORIGEN = "pref_login_origen";
    public static final String VALUE_LOGIN = "inicie sesion";
    public static final String VALUE_LOGIN_NOTICE = "inicia sesion_notice";
    private static final String VALUE_EXPANSION = "expansion";

    private static final String VALUE_GOOGLE_STORE = "Google Store";

    /**
     * addCommonParams appends the page to this prefix, so page oferta gives the prefix followed
     * directly by oferta.
     */
    private static final String VALUE_BE_PAGE_URL_BASE = "expansion:android:";
    private static final String EXCEPTION_ERROR = "exceptionError";

    private static final String VALUE_REFERER = "com.expansion";
    /**
     * Possible values of APP_STORE_TYPE; getAppStoreType shows when each one is chosen.
     */
    private static final String NORMAL = "normal";
    private static final String NUEVA_DESCARGA = "nueva_descarga";
    private static final String ACTUALIZACION = "actualizacion";

    public static final String RED_SOCIAL = "red_social";
    public static final String RED_SOCIAL_GOOGLE = "google";

    public static final String LOGIN_CHANNEL = "login";
    public static final String REGISTRO_CHANNEL = "registro";
    public static final String ONBOARDING_CHANNEL = "onboarding";

    /**
     * Purchases always send VALUE_DENY, consent-button clicks send VALUE_ACCEPT, and login or
     * register sends VALUE_DENY only for a premium user who came from the consent pop-up.
     */
    private static final String CONSENT_POLICY = "consent_policy";
    private static final String VALUE_ACCEPT = "accept";
    private static final String VALUE_DENY = "deny";

    public static final String ERROR_COMENTARIOS = "errorComentarios";
    public static final String ABIERTO_EN_WEB = "abierto_en_web";

    private static final String COMSCORE_CONSENT_0 = "comScoreConsent0";

    /**
     * mt is in milliseconds and must not be null, since it is unboxed. The value rounds down to
     * half seconds and the parameter name is a 5-second bucket: for mt 7300, 7.3 times 2 is 14.6,
     * which floors to 14 and halves to 7.0, giving "t7.0", and 7300 / 5000 = 1 gives the name
     * "t5_t9". Values of 10000 and above all share the name "t10mas".
     */
    public static void trackFabricInterstitialRequestTime(Context context , Long mt) {
        String time = "t" + ((float) Math.floor(mt / (float) 1000 * 2) / (float) 2);

        String nameParam = "";
        if (mt < 10000) {
            // Integer division picks the bucket: 0 to 4999 gives 0 and "t0_t4", 5000 to 9999 gives
            // 1 and "t5_t9".
            int div = (int) (mt / 5000);
            nameParam = "t" + (div * 5) + "_t" + ((div * 5) + 4);
        } else {
            nameParam = "t10mas";
        }

        Bundle paramsFirebase = getDefaultBundle();
        paramsFirebase.putString(nameParam, time);

        String fbEventName = "timeInterstitialDFPv3";
        // The event name is logged as written, without cleanTextForAnalytics.
        StatsTracker.trackFirebaseSimpleEventNoClean(context, fbEventName, paramsFirebase);
    }

    /**
     * Logs two events per error, both without name cleaning; when error is 30 both event names
     * switch to their ExoPlayer variants. The first carries the id, the API level and the pair,
     * for example "error (30, 5);". The second uses "API " plus the SDK level as the parameter
     * name and the device model as its value, so each API level becomes a separate parameter.
     */
    public static void trackVideoError(Context context, String id, int error, int devError) {
        String eventFabric = "errorVideo";
        String eventFirebase = "errorVideoDevice";
        boolean isErrorExoPlayer = error == 30;
        if (isErrorExoPlayer) {
            eventFabric = "errorVideoExoPlayer";
            eventFirebase = "errorVideoDeviceExoPlayer";
        }

        Bundle fbParams = getDefaultBundle();
        fbParams.putString("id", id);
        fbParams.putString("API", "API " + Build.VERSION.SDK_INT);
        fbParams.putString("error", "error (" + error + ", " + devError + ");");
        StatsTracker.trackFirebaseSimpleEventNoClean(context, eventFabric, fbParams);

        Bundle fbParams2 = getDefaultBundle();
        fbParams2.putString("API", "API " + Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        fbParams2.putString("API " + Build.VERSION.SDK_INT, model);
        StatsTracker.trackFirebaseSimpleEventNoClean(context, eventFirebase, fbParams2);
    }

    /**
     * Joins type and nus with " - " to form the parameter name, for example "json" and 404 give
     * "json - 404", and the url becomes its value.
     */
    public static void trackFallaFichero(final Context context, final String type, final String url , int nus) {
        StatsTracker.trackFallaFichero(context, type + " - " + nus, url);
    }

    /**
     * section is used as the parameter name and idNew as its String value; the event name is not
     * cleaned.
     */
    public static void trackFallaFichero(Context context, String section, String idNew) {
        String eventName = "fallaFichero";
        StatsTracker.trackEvent(context, eventName, section, idNew, false);
    }

    /**
     * The url becomes the parameter name and prefix its value, under the uncleaned event name
     * ficheroVacio.
     */
    public static void trackFicheroVacio(Context context, String url, String prefix) {
        String key = "ficheroVacio";
        StatsTracker.trackEvent(context, key, url, prefix, false);
    }

    public static void trackFirebaseComscoreConsent0(Context context) {
        StatsTracker.trackFirebaseSimpleEvent(context, COMSCORE_CONSENT_0);
    }

    public static void trackErrorComentario(Context context) {
        trackFirebaseSimpleEvent(context , ERROR_COMENTARIOS);
    }

    private static Bundle getDefaultBundle() {
        Bundle params = new Bundle();
        return params;
    }

    /**
     * Routes to the NoClean variant, so key is logged exactly as given, unlike the three-argument
     * overload.
     */
    public static void trackFirebaseSimpleEvent(Context context, String key) {
        Bundle params = getDefaultBundle();
        trackFirebaseSimpleEventNoClean(context, key, params);
    }

    /**
     * Only the Firebase event name is cleaned; the monitoring endpoint still gets the raw key.
     * When analytics is null, neither Firebase nor the endpoint gets the event.
     */
    public static void trackFirebaseSimpleEvent(Context context, String key, Bundle params) {
        FirebaseAnalytics analytics = getFirebaseAnalytics();
        if (analytics != null) {
            analytics.logEvent(cleanTextForAnalytics(key), params);
            callToUrlAnalytic(context, key, params);
        }
    }

    public static void trackFirebaseSimpleEventNoClean(Context context, String key, Bundle params) {
        FirebaseAnalytics analytics = getFirebaseAnalytics();
        if (analytics != null) {
            analytics.logEvent(key, params);
            callToUrlAnalytic(context, key, params);
        }
    }

    /**
     * The work runs in the Didomi onReady callback, so the event is sent only once that SDK
     * reports ready. The try/catch covers only registering the callback; an exception thrown
     * inside the lambda is not caught here.
     */
    public static void trackPurchase(final Context context, final ISkuItem skuItem, final String transactionId) {
        try {
            Didomi.getInstance().onReady(() -> {
                HashMap<String, Object> eventParams = getPurchaseItem(skuItem);

                UEFirebaseTracker uefbt = UETrackingManager.getInstance().getFirebaseTracker();
                Map<String, Object> params = new HashMap<>();
                if (uefbt != null) {
                    // Common params come from the Firebase tracker and replace the empty map, so
                    // when that tracker is null the event carries no common params.
                    params = uefbt.createCommonTrackParams(Utils.getAppVersionName(context));
                }
                // Order matters: conversion params go in first, so item fields copied next
                // overwrite any key they share, and the transaction fields after those overwrite
                // both.
                putBeProductParams(params);

                params.putAll(eventParams);

                params.put(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
                params.put(FirebaseAnalytics.Param.AFFILIATION, VALUE_GOOGLE_STORE);
                params.put(StatsTracker.OZONE_OFFER_NAME, getOzoneOfferValue(skuItem));
                // The cast makes Java pick the Map overload of getBundle, which cuts strings to
                // 100 characters; checkout and add-to-cart pass a HashMap and get the overload
                // that does not.
                params.put(FirebaseAnalytics.Param.ITEMS,
                        new Parcelable[] { getBundle((Map<String, Object>) eventParams) });

                // If no checkout saved an origin, or prefs is null, from stays "" and the page
                // params below end up with an empty page.
                String from = "";
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs != null) {
                    from = prefs.getString(PREF_PURCHASE_FROM, "");
                    // The saved origin is removed so that it applies to one purchase only.
                    prefs.edit().remove(PREF_PURCHASE_FROM).apply();
                }

                // The purchase origin is used as the page, so it fills the page url suffix, the
                // section and the content type.
                addCommonParams(context, from, params);

                // A substring test, so any origin that includes the consent pop-up text counts as
                // coming from the consent pop-up.
                String consent = from.contains(VALUE_FROM_CONSENT) ? VALUE_FROM_CONSENT : VALUE_FROM_NO_CONSENT;
                params.put(ORIGEN, consent);

                params.put(CONSENT_POLICY, VALUE_DENY);

                // The name is cleaned in trackEvent, and because params is non-null it also gets
                // OBLIGATORY and the user-property handling.
                trackEvent(context, FirebaseAnalytics.Event.PURCHASE, params);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key becomes the parameter name and the position its string value, for example position 3
     * gives "3", under the uncleaned event botonPortada.
     */
    public static void trackSectionLink(Context context, String key, int position) {
        String value = String.valueOf(position);
        trackEvent(context, "botonPortada", key, value, false);
    }

    /**
     * from must be saved before any tracking, because trackPurchase reads it later to choose the
     * page and ORIGEN values. CURRENCY and VALUE come from the item's currency and price, and the
     * items array holds one bundle of the same item fields.
     */
    public static void trackStartCheckout(Context context, ISkuItem skuItem, String from) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                prefs.edit().putString(PREF_PURCHASE_FROM, from).apply();
            }

            HashMap<String, Object> eventParams = getPurchaseItem(skuItem);

            UEFirebaseTracker uefbt = UETrackingManager.getInstance().getFirebaseTracker();
            Map<String, Object> params = new HashMap<>();
            if (uefbt != null) {
                params = uefbt.createCommonTrackParams(Utils.getAppVersionName(context));
            }

            putBeProductParams(params);

            params.put(FirebaseAnalytics.Param.CURRENCY, eventParams.get(FirebaseAnalytics.Param.CURRENCY));
            params.put(FirebaseAnalytics.Param.VALUE, eventParams.get(FirebaseAnalytics.Param.PRICE));
            params.put(StatsTracker.OZONE_OFFER_NAME, getOzoneOfferValue(skuItem));
            params.put(FirebaseAnalytics.Param.ITEMS,
                    new Parcelable[] { getBundle(eventParams) });

            StatsTracker.trackEvent(context, FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Impressions carry no label and no consent policy, because null extras give a fresh empty
     * map.
     */
    public static void trackConsentShowEvent(Context context, String page) {
        trackConsentEvent(context, EVENT_ACTION_IMPRESSION, page, null);
    }

    /**
     * A non-empty value becomes a lowercased event_label, and only the consent button adds
     * consent_policy accept; both go into the extras map handed to trackConsentEvent.
     */
    public static void trackConsentClickEvent(Context context , String value, String page, boolean isConsentButton) {
        Map<String, Object> extraParams = new HashMap<>();

        if (!TextUtils.isEmpty(value)) {
            final String consentContent = value.toLowerCase();
            extraParams.put(PARAM_EVENT_LABEL, consentContent);
        }

        if (isConsentButton) {
            String consent = VALUE_ACCEPT;
            extraParams.put(CONSENT_POLICY, consent);
        }

        trackConsentEvent(context, EVENT_ACTION_CLICK, page, extraParams);
    }

    /**
     * A non-null extraParams is changed in place. Common tracker params are merged after the
     * extras, so they overwrite matching keys, and then the category, action and page params are
     * set on top.
     */
    public static void trackConsentEvent(Context context, String eventAction, String page, Map<String, Object> extraParams) {
        try {
            UEFirebaseTracker uefbt = UETrackingManager.getInstance().getFirebaseTracker();
            Map<String, Object> params = extraParams == null ? new HashMap<String, Object>() : extraParams;
            if (uefbt != null) {
                params.putAll(uefbt.createCommonTrackParams(Utils.getAppVersionName(context)));
            }
            params.put(PARAM_EVENT_CATEGORY, EVENT_SHOW_CONSENT);
            params.put(PARAM_EVENT_ACTION, eventAction);

            addCommonParams(context, page, params);

            trackEvent(context, EVENT_SHOW_CONSENT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page fills the url suffix, the section and the content type. client_subs_package is added
     * only when DidomiUtils reports a premium user, and the Map-based trackEvent keeps that key in
     * the event params while also setting it as a user property.
     */
    private static void addCommonParams(Context context, String page, Map<String, Object> params) {
        params.put(PARAM_BE_PAGE_KW, VALUE_EXPANSION);
        params.put(APP_STORE_TYPE, getAppStoreType(context));
        params.put(PARAM_BE_PAGE_URL, VALUE_BE_PAGE_URL_BASE + page);

        if (DidomiUtils.Companion.isPremium(context)) {
            String SUBS_VALUE = "ex";
            params.put("client_subs_package", SUBS_VALUE);
        }

        params.put(BE_PAGE_SECTION, page);
        params.put(PARAM_BE_PAGE_C_TYPE, page);
    }

    /**
     * Each conversion field is added only when it is non-null and non-empty, under a snake-case
     * key.
     */
    private static void putBeProductParams(Map<String, Object> params) {
        if (!TextUtils.isEmpty(beProductJournalistConversion)) {
            params.put("be_product_journalist_conversion", beProductJournalistConversion);
        }

        if (!TextUtils.isEmpty(beProductNewsIDconversion)) {
            params.put("be_product_newsID_conversion", beProductNewsIDconversion);
        }

        if (!TextUtils.isEmpty(beProductTitleConversion)) {
            params.put("be_product_title_conversion", beProductTitleConversion);
        }

        if (!TextUtils.isEmpty(beProductSectionConversion)) {
            params.put("be_product_section_conversion", beProductSectionConversion);
        }

        if (!TextUtils.isEmpty(beProductSubsectionConversion)) {
            params.put("be_product_subsection_conversion", beProductSubsectionConversion);
        }
    }

    /**
     * Builds the offer text from a fixed prefix plus the lowercased simple title, an optional
     * intro price and the monthly price; skuItem and its simple title must be non-null. With intro
     * price "1,00 €" and price "9,99 €", commas become dots, ".00" is dropped, and each euro sign,
     * with any spaces before it, becomes "euros", giving "…. 1euros primer mes y despues
     * 9.99euros/mes".
     */
    private static String getOzoneOfferValue(ISkuItem skuItem) {
        String simpleTitle = "expansion " + skuItem.getSimpleTitle().toLowerCase();
        String ozoneOfferValue = "";

        String introductoryPrice = skuItem.getIntroductoryPrice();
        String pricePerMonth;
        if (!TextUtils.isEmpty(introductoryPrice)) {
            pricePerMonth = skuItem.getIntroductoryPrice();
            ozoneOfferValue = simpleTitle + ". " + pricePerMonth + " primer mes y despues ";
        } else {
            ozoneOfferValue = simpleTitle + ". ";
        }

        pricePerMonth = skuItem.getPrice() + "/mes";
        ozoneOfferValue += pricePerMonth;

        // The replacements act on the whole text, title included, so a comma or ".00" in the title
        // is changed too.
        ozoneOfferValue = ozoneOfferValue.replaceAll(",", ".").replaceAll("\\.00", "");
        ozoneOfferValue = ozoneOfferValue.replaceAll("\\s+€|€", "euros");

        return ozoneOfferValue;
    }

    /**
     * Unlike checkout and purchase, no common tracker params, page params or conversion params are
     * added here; the event name is cleaned.
     */
    public static void trackAddToCart(Context context, ISkuItem skuItem) {
        try {
            HashMap<String, Object> eventParams = getPurchaseItem(skuItem);

            Map<String, Object> params = new HashMap<>();
            params.put(FirebaseAnalytics.Param.ITEMS,
                    new Parcelable[] { getBundle(eventParams) });
            params.put(StatsTracker.OZONE_OFFER_NAME, getOzoneOfferValue(skuItem));

            trackEvent(context, "add_to_cart", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the item fields shared by add-to-cart, checkout and purchase events. Quantity is
     * always 1, and category, brand and variant are fixed strings.
     */
    private static HashMap<String, Object> getPurchaseItem(ISkuItem skuItem) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        MainPurchaseManager.getPriceAndCurrency(skuItem.getPrice());
        result.put(FirebaseAnalytics.Param.ITEM_ID, skuItem.getCode());

        String title;
        try {
            // If cleaning the description throws, the item's toString() is used as the name, so
            // the event is still sent.
            title = Utils.cleanText(skuItem.getDescription(), false);
        } catch (Exception e) {
            title = skuItem.toString();
        }

        result.put(FirebaseAnalytics.Param.ITEM_NAME, title);
        result.put(FirebaseAnalytics.Param.ITEM_CATEGORY, "premium");
        result.put(FirebaseAnalytics.Param.ITEM_BRAND, "expansion");
        result.put(FirebaseAnalytics.Param.ITEM_VARIANT, "google");

        result.put(FirebaseAnalytics.Param.QUANTITY, 1);

        result.put(FirebaseAnalytics.Param.PRICE, skuItem.getPrice());
        result.put(FirebaseAnalytics.Param.VALUE, skuItem.getValue());

        result.put(FirebaseAnalytics.Param.CURRENCY, skuItem.getCurrencyCode());

        return result;
    }

    /**
     * A null map gives an empty Bundle. Strings are cut to 100 characters, and only String,
     * Integer, Double and Parcelable[] values are copied; Boolean, Long or any other type is
     * dropped without notice.
     */
    private static Bundle getBundle(Map<String, ?> eventParams) {
        Bundle bundle = new Bundle();
        if (eventParams != null) {
            Iterator<String> paramsKeys = eventParams.keySet().iterator();
            while (paramsKeys.hasNext()) {
                String key = paramsKeys.next();
                Object value = eventParams.get(key);

                if (value instanceof String) {
                    String valueString = (String) value;
                    bundle.putString(key, UEFirebaseTracker.limitNumChars(valueString, 100));
                } else if (value instanceof Integer) {
                    Integer valueInteger = (Integer) value;
                    bundle.putInt(key, valueInteger);
                } else if (value instanceof Double) {
                    Double valuedouble = (Double) value;
                    bundle.putDouble(key, valuedouble);
                } else if (value instanceof Parcelable[]) {
                    Parcelable[] valueParcelableArray = (Parcelable[]) value;
                    bundle.putParcelableArray(key, valueParcelableArray);
                }
            }
        }
        return bundle;
    }

    public static void trackEvent(Context context, String key, String attr, Object value) {
        trackEvent(context, key, attr, value, true);
    }

    /**
     * attr is used as the parameter name. A value that is not a String, Integer or Boolean, null
     * included, is dropped and the event is logged with an empty Bundle; toClean picks whether the
     * event name goes through cleanTextForAnalytics.
     */
    public static void trackEvent(Context context, String key, String attr, Object value, boolean toClean) {
        Bundle params = getDefaultBundle();
        if (value instanceof String) {
            params.putString(attr, (String) value);
        } else if (value instanceof Integer) {
            params.putInt(attr, (Integer) value);
        } else if (value instanceof Boolean) {
            params.putBoolean(attr, (Boolean) value);
        }
        if (toClean) {
            trackFirebaseSimpleEvent(context, key, params);
        } else {
            trackFirebaseSimpleEventNoClean(context, key, params);
        }
    }

    /**
     * Sent as a cleaned page_view event through the Map-based path.
     */
    public static void trackEventPage(Context context, HashMap<String, Object> eventParams) {
        trackEvent(context, "page_view", eventParams);
    }

    /**
     * Logged with name cleaning; after cleaning, a key is lowercased only if it contains an
     * underscore.
     */
    public static void trackEventTag(Context context, String nameTag) {
        trackEvent(context, "clickOnTag", "id", nameTag);
    }

    public static void trackEvent(Context context, String key, Map<String, Object> eventParams) {
        trackEvent(context, key, eventParams, true);
    }

    /**
     * The central Map path. Events named event69 are dropped. A non-null eventParams is changed in
     * place: OBLIGATORY is added, and the listed user keys are moved out into user properties,
     * except client_subs_package, which stays as an event param too.
     */
    public static void trackEvent(Context context, String key, Map<String, Object> eventParams, boolean toClean) {
        FirebaseAnalytics analytics = getFirebaseAnalytics();
        if (analytics != null) {
            if (TextUtils.equals(key, "event69") ) {
                return;
            }
            String[] commonParamsKeys = { USER_NIL_ID, "udid", "appid", "user_email_sha256", "client_subs_package",
                    "user_login_status" };
            Bundle params = new Bundle();
            Bundle paramsUserProperties = new Bundle();

            if (eventParams != null) {
                // With null eventParams this whole block is skipped, so both Bundles stay empty
                // and OBLIGATORY is not sent.
                eventParams.put(OBLIGATORY, Boolean.toString(isLoginForce));

                Map<String, String> commonParams = new HashMap<>();
                for (String user : commonParamsKeys) {
                    if (eventParams.containsKey(user)) {
                        Object value = eventParams.get(user);
                        if (value instanceof String) {
                            String valueString = (String) value;
                            // String values become Firebase user properties; a non-String value
                            // under one of these keys is still removed below but is not set.
                            analytics.setUserProperty(user, valueString);
                            commonParams.put(user, valueString);
                            if (user.equals(USER_NIL_ID)) {
                                analytics.setUserId(valueString);
                            }
                        }
                        if (!TextUtils.equals(user, "client_subs_package")) {
                            eventParams.remove(user);
                        }
                    }
                }
                // The userParams bundle always gets a login status computed from getUserId,
                // overriding any value passed in, although the Firebase user property keeps a
                // passed String value.
                String loginStatus = "not logged";
                if (!TextUtils.isEmpty(getUserId(context))) {
                    loginStatus = "logged";
                }
                commonParams.put("user_login_status", loginStatus);

                params = getBundle(eventParams);
                // commonParams is a Map of String to String, so the Map overload with
                // 100-character truncation is used for both Bundles.
                paramsUserProperties = getBundle(commonParams);

            }

            // Runs after the loop, so a logged-in id from getUserId overrides a user_nil_id taken
            // from the params.
            String nil = getUserId(context);
            if (!TextUtils.isEmpty(nil)) {
                analytics.setUserId(nil);
            }

            if (toClean) {
                key = cleanTextForAnalytics(key);
            }
            // To be sure that key is a valid key for firebase event
            analytics.logEvent(key, params);

            // The endpoint gets both Bundles nested under "parameters" and "userParams", sent
            // under the same name that Firebase logged.
            Bundle allParams = new Bundle();
            allParams.putBundle("parameters", params);
            allParams.putBundle("userParams", paramsUserProperties);

            callToUrlAnalytic(context, key, allParams);
        }
    }

    /**
     * Picked instead of the Map overload only when the argument's static type is HashMap of String
     * to Object. Unlike that overload it neither checks for null nor truncates strings.
     */
    private static Bundle getBundle(HashMap<String, Object> eventParams) {
        Bundle bundle = new Bundle();
        Iterator<String> paramsKeys = eventParams.keySet().iterator();
        while (paramsKeys.hasNext()) {
            String key = paramsKeys.next();
            Object value = eventParams.get(key);

            if (value instanceof String) {
                String valueString = (String) value;
                bundle.putString(key, valueString);
            } else if (value instanceof Integer) {
                Integer valueInteger = (Integer) value;
                bundle.putInt(key, valueInteger);
            } else if (value instanceof Double) {
                Double valuedouble = (Double) value;
                bundle.putDouble(key, valuedouble);
            } else if (value instanceof Parcelable[]) {
                Parcelable[] valueParcelableArray = (Parcelable[]) value;
                bundle.putParcelableArray(key, valueParcelableArray);
            }
        }
        return bundle;
    }

    /**
     * Returns null when there is no application context or Google Play services are not available.
     * Each call also refreshes the user_login_status user property, so every tracking call updates
     * it first.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        Context applicationContext = UECoreApplication.getInstance().getApplicationContext();
        FirebaseAnalytics analytics = null;
        if ((applicationContext != null) && Utils.isGmsAvailable(applicationContext)) {
            analytics = FirebaseAnalytics.getInstance(applicationContext);
        }

        if (analytics != null) {
            String loginStatus = "not logged";
            if (!TextUtils.isEmpty(getUserId(applicationContext))) {
                loginStatus = "logged";
            }
            analytics.setUserProperty("user_login_status", loginStatus);
        }

        return analytics;
    }

    /**
     * After Utils.cleanText, each colon, hyphen and space becomes an underscore and each "__" pair
     * becomes one underscore in a single pass, so cleaned text "Page View" becomes "Page_View" and
     * then "page_view". A run like " - " gives three underscores, which collapse only to two, and
     * a key with no underscore keeps its case.
     */
    private static String cleanTextForAnalytics(String key) {
        String key2 = Utils.cleanText(key, false).replaceAll("[:\\- ]", "_").replaceAll("__", "_");

        if (key2.contains("_")) {
            return key2.toLowerCase();
        }

        return key2;
    }

    /**
     * The full message is used as the parameter name and "class - method" as its value, under an
     * uncleaned event name.
     */
    public static void trackExceptionError(Context context, String fullMessage, String cls, String method) {
        StatsTracker.trackEvent(context, StatsTracker.EXCEPTION_ERROR, fullMessage, cls + " - " + method, false);
    }

    /**
     * Sends the opened url under a url parameter, without cleaning the event name.
     */
    public static void trackOpenedInWeb(Context context, String url) {
        StatsTracker.trackEvent(context , ABIERTO_EN_WEB, "url" , url , false);
    }

    /**
     * Method to call to the specific end point that receives analytics information in JSON format
     */
    private static void callToUrlAnalytic(Context context, String key, Bundle params) {
        // The JSON is built before the null-context check, so it is also logged when context is
        // null; a null context skips both the debug snackbar and the POST.
        JSONObject extraInfoToSend = convertBundleToJson(params);
        Log.d("StatsTracker", "callToUrlAnalytic: " + key + " - params: " + params);
        if (context != null) {
            // The snackbar appears only when both debug preferences are true.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DEBUG_MODE_ENABLED", false)
                    && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_analitica_debug", false)) {
                SnackbarItem item = new SnackbarItem(key, extraInfoToSend.toString());
                SnackbarManager.getInstance().showSnackbar(context, item);
            }
            boolean isMaster = UEMaster.isInitialized();
            // The POST is sent only when UEMaster is initialized, has a config, and
            // analytics_monitoring_url is non-empty; the event key becomes the last path segment,
            // so base B and key page_view give B/page_view.
            if (isMaster) {
                UEMaster master = UEMaster.getMaster(context);
                if (master.getmConfig() != null) {
                    String urlBase = master.getConfigExtraParam("analytics_monitoring_url");

                    if (!TextUtils.isEmpty(urlBase)) {
                        String urlWithEvent = urlBase + "/" + key;
                        // The request is not awaited: both listener methods do nothing, so a
                        // failed post is neither retried nor reported.
                        VolleyConnection.Companion.getInstance(context).createPostRequestWithParameters(urlWithEvent, true, extraInfoToSend, new VolleyJSONObjectConnectionListener() {
                            @Override
                            public void onError(VolleyError error) {

                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Converts the bundle data into a JSONObject object
     *
     * @param data the original data
     *
     * @return the obtained data
     */
    private static JSONObject convertBundleToJson(final Bundle data) {
        // Expands only one level of nested Bundle into a JSONObject; other values, arrays
        // included, are put as they are.
        JSONObject json = new JSONObject();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            try {
                if (data.get(key) instanceof Bundle) {
                    JSONObject jsonObject = new JSONObject();
                    Set<String> keysInside = ((Bundle) data.get(key)).keySet();
                    for (String keyIns : keysInside) {
                        jsonObject.put(keyIns, ((Bundle) data.get(key)).get(keyIns));
                    }
                    json.put(key, jsonObject);
                } else {
                    json.put(key, data.get(key));
                }
            } catch (JSONException e) {
                // Ignored
            }
        }
        return json;
    }

    /**
     * Called when a login success (method or social network)
     * Common method of analytics has been used to send the {@value EVENT_LOGIN_SUCCESS} event
     *
     * @param context the current context.
     * @param method  the registered method used to make the user login (could be a social network or a manual login)
     */
    public static void trackEventLoginSuccess(Context context, String method) {
        // Passes a null userId, so no USER_NIL_ID entry is added for logins.
        trackLoginRegisterSuccess(context, EVENT_LOGIN_SUCCESS, LOGIN_CHANNEL, method, null);
    }

    /**
     * Called when a user is successfully registered (method or social network)
     * Common method of analytics has been used to send the {@value EVENT_REGISTER_SUCCESS} event
     *
     * @param context the current context.
     * @param method  the registered method used to make the user register (could be a social network
     *                or a manual login)
     */
    public static void trackEventRegisterSuccess(Context context, String method, String userId) {
        // A non-empty userId is put under USER_NIL_ID in the map handed to Analitica.
        trackLoginRegisterSuccess(context, EVENT_REGISTER_SUCCESS, REGISTRO_CHANNEL, method, userId);
    }

    /**
     * Tracks the event to see if the user has logged or if it has been registered
     *
     * @param context  the current context.
     * @param key      the key to send into analytics {@value EVENT_LOGIN_SUCCESS} or {@value EVENT_REGISTER_SUCCESS}.
     * @param channel  the channel or section (login or register) of the app to send the event.
     * @param redSocial the network used to login or register (could be a social network or a manual login)
     */
    private static void trackLoginRegisterSuccess(Context context, String key, String channel, String redSocial, String userId) {
        // The page params always use LOGIN_CHANNEL, even for registration, while the channel
        // argument sets BE_PAGE_SECTION later in trackEventAction.
        HashMap<String, Object> firebaseExtra = new HashMap<>();
        addCommonParams(context, LOGIN_CHANNEL, firebaseExtra);
        firebaseExtra.put(BE_PAGE_REFERER, VALUE_REFERER);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads and removes the login origin saved by trackEventAction; this code assumes prefs is
        // non-null.
        String from = prefs.getString(PREF_LOGIN_ORIGEN, "");
        prefs.edit().remove(PREF_LOGIN_ORIGEN).apply();
        // consent_policy deny is added only when the user came from the consent pop-up and either
        // has a store subscription or is premium on the web.
        if (from.equals(VALUE_FROM_CONSENT)) {
            boolean premium = PurchaseManager.get(context).isSubscribed() || UERegistroManager.getInstance().isPremiumWeb(context);
            if (premium) {
                firebaseExtra.put(CONSENT_POLICY, VALUE_DENY);
            }
        }

        trackEventAction(key, channel, redSocial, from, userId, firebaseExtra);
    }


    /**
     * Creates a map and parse it to be able to track the event
     *
     * @param key the key to send into analytics.
     */
    public static void trackEventAction(String key) {
        // Passes a null channel, and the full overload builds and sends only when channel is
        // non-null, so this call sends nothing.
        trackEventAction(key, null, null);
    }

    /**
     * Creates a map and parse it to be able to track the event
     *
     * @param key the key to send into analytics.
     * @param channel the channel to send into analytics.
     */
    public static void trackEventAction(String key, String channel) {
        trackEventAction(key, channel, null);
    }

    /**
     * Creates a map and parse it to be able to track the event
     *
     * @param key the key to send into analytics.
     * @param channel the channel to send into analytics.
     */
    public static void trackEventActionOrigen(String key, String channel, String origen) {
        // A non-empty origen is also saved under PREF_LOGIN_ORIGEN, which later lets
        // trackLoginRegisterSuccess recover it.
        trackEventAction(key, channel, null, origen, null, null);
    }

    /**
     * Creates a map and parse it to be able to track the event
     *
     * @param key    the key to send into analytics.
     * @param channel   the channel to send into analytics.
     * @param redSocial the network used to login or register (could be a social network or a manual login).
     */
    public static void trackEventAction(String key, String channel, String redSocial) {
        trackEventAction(key, channel, redSocial, null, null, null);
    }

    /**
     * Creates a map and parse it to be able to track the event
     *
     * @param key    the key to send into analytics.
     * @param channel   the channel to send into analytics.
     * @param redSocial the network used to login or register (could be a social network or a manual login).
     */
    public static void trackEventAction(String key, String channel, String redSocial, String userId) {
        trackEventAction(key, channel, redSocial, null, userId, null);
    }

    /**
     * Builds the extra info for the event and sends it to analytics
     *
     * @param key           the key to send into analytics.
     * @param channel          the channel to send into analytics.
     * @param redSocial        the network used to login or register (could be a social network or a manual login).
     * @param origen        indicate the origin of the login e.g. if it is obligatory
     * @param firebaseExtra extra info need to send into analytics.
     */
    public static void trackEventAction(String key, String channel, String redSocial, String origen, String userId, HashMap<String, Object> firebaseExtra) {
        // A given map is filled in place; a null one is replaced by a new map.
        if (firebaseExtra == null) {
            firebaseExtra = new HashMap<>();
        }

        // Everything below, including the send, happens only for a non-null channel, which also
        // becomes BE_PAGE_SECTION.
        if (channel != null) {
            firebaseExtra.put(BE_PAGE_SECTION, channel);

            // With a null application context the extra params are skipped, but the event is still
            // sent below with the channel section.
            Context ctx = ExpansionApplication.getInstance().getApplicationContext();
            if (ctx != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                prefs.edit().putString(ANALITICA_LOGIN_CHANNEL_FROM, channel).apply();

                if (!UERegistroManager.getInstance().isUsuarioLogado(ctx)) {
                    if (prefs.getBoolean("PREMIUM", false)) {
                        if (!channel.equals(REGISTRO_CHANNEL)) {
                            if (!channel.equals(LOGIN_CHANNEL)) {
                            }
                        }
                    }
                }

                // APP_STORE_TYPE is added only for the onboarding event or the registro and login
                // channels.
                if (key.equals(EVENT_SHOW_ONBOARDING) ||
                        (channel.equals(REGISTRO_CHANNEL) ||
                                (channel.equals(LOGIN_CHANNEL)))) {
                    String appType = getAppStoreType(ctx);
                    firebaseExtra.put(APP_STORE_TYPE, appType);
                }

                if (!TextUtils.isEmpty(redSocial)) {
                    firebaseExtra.put(RED_SOCIAL, redSocial);
                }

                if (!TextUtils.isEmpty(origen)) {
                    prefs.edit().putString(PREF_LOGIN_ORIGEN, origen).apply();
                    firebaseExtra.put(ORIGEN, origen);
                }

                if (!TextUtils.isEmpty(userId)) {
                    firebaseExtra.put(USER_NIL_ID, userId);
                }

                // Added Journalist info when the user access to registry
                if ((channel.equals(REGISTRO_CHANNEL)) && (!TextUtils.isEmpty(beSignwallJournalistConversion))) {
                    firebaseExtra.put("be_signwall_journalist_conversion", beSignwallJournalistConversion);
                    firebaseExtra.put("be_signwall_newsID_conversion", beSignwallNewsIDconversion);
                }
            }

            // These two event names overwrite the section set from channel with fixed values.
            if (key.equals(EVENT_REGISTER_SEND_EMAIL_UNIFY)) {
                firebaseExtra.put(BE_PAGE_SECTION, "confirmacion");
            } else if (key.equals(EVENT_OFERTA_SUCCESS)) {
                firebaseExtra.put(BE_PAGE_SECTION, "portada_popup");
            }

            Analitica.sendAnalyticAction(UECoreApplication.getInstance().getApplicationContext(), key, null, firebaseExtra);
        }
    }

    /**
     * A first-version install whose onboarding version has not yet been saved gives
     * NUEVA_DESCARGA. Once onboarding saves that key, the same install gives ACTUALIZACION just
     * after an update and NORMAL otherwise.
     */
    private static String getAppStoreType(Context ctx) {
        String appType;
        if (Utils.isFirstVersionInstall(ctx) && !PersistentData.Companion.containsKey(ctx, "onBoardingVersionShown")) {
            appType = NUEVA_DESCARGA;
        } else {
            boolean justUpdated = UECoreApplication.getInstance().isAppJustUpdated();
            if (justUpdated) {
                appType = ACTUALIZACION;
            } else {
                appType = NORMAL;
            }
        }
        return appType;
    }

    public static void sendPrimeraEjecucion(Context context) {
        // Computed at call time, before the delay: app_store gets the other value only when
        // isHmsAvailable is true and isGmsAvailable is false.
        boolean isHuawei = Utils.isHmsAvailable(context) && !Utils.isGmsAvailable(context);

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The event is sent 5000 ms later through the cleaned Map path, and the app store type is
        // worked out only when it fires.
        handler.postDelayed(() -> {
            Map<String, Object> extras = new HashMap<>();
            extras.put("app_store", isHuawei ? "huawei" : "google");
            String appStoreType = getAppStoreType(context);
            extras.put(APP_STORE_TYPE, appStoreType);
            trackEvent(context, "primeraEjecucion", extras);
        }, 5000);
    }

    /**
     * Maps the "NOT LOGGED" value, compared ignoring case, to null and returns any other value
     * unchanged; callers test the result with TextUtils.isEmpty, so null and "" both mean not
     * logged in.
     */
    public static String getUserId(Context ctx) {
        String nil = UERegistroManager.getInstance().getNilLogin(ctx);
        if (nil != null) {
            if (nil.equalsIgnoreCase("NOT LOGGED")) {
                nil = null;
            }
        }
        return nil;
    }

}
