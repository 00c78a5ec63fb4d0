package com.ue.projects.expansion.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.support.api.client.Status;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.connections.remote.APIPurchasesService;
import com.ue.projects.expansion.connections.remote.ApiUtils;
import com.ue.projects.expansion.connections.remote.PurchasesAuthRequest;
import com.ue.projects.expansion.connections.remote.PurchasesAuthResponse;
import com.ue.projects.expansion.connections.remote.PurchasesDataRequest;
import com.ue.projects.expansion.connections.remote.PurchasesTokensRequest;
import com.ue.projects.expansion.connections.remote.PurchasesTokensResponse;
import com.ue.projects.framework.uecoreeditorial.datatype.master.Edition;
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEConfig;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Purchases of premium and consent-less products through Google Play Billing (5.x product API) or,
 * without Google services, Huawei IAP. Premium and consent-less state is only ever set from what a
 * store reports (purchases delivered by the billing client, owned purchases from HMS); it is kept
 * in the default preferences ("PREMIUM", "PREMIUM_SWG", "CONSENT_LESS").
 * <p>
 * Products: the premium codes are the edition's configuration key {@code enabled_subs}
 * ("CODE_A,CODE_B"); consent-less codes are the {@code idApp} of the master's
 * premium.subscriptionWeb entries with {@code consentAccess} true. The subclass
 * {@link PurchaseManager} keeps the singleton in {@link #INSTANCE}.
 */
public abstract class MainPurchaseManager {

    public static final String TAG = "PurchaseManager";
    /** Identificador de la aplicación en el servicio de compras */
    private static final int PURCHASES_APPLICATION_ID = 3;
    /** Clave de configuración para suscripciones válidas en la edición */
    private static final String ENABLED_SUBSCRIPTIONS = "enabled_subs";
    /** Identificador del token de la compra actual */
    public static final String CURRENT_TOKEN = "current_token";
    /** Identificador del token de última compra */
    public static final String PURCHASE_LAST_TOKEN = "purchase_last_token";
    /** Identificador del último SKU comprado */
    public static final String PURCHASE_LAST_PRODUCT = "purchase_last_product";
    /** Identificador del último token registrado */
    public static final String PURCHASE_TOKEN_SENT = "purchase_token_sent";
    /** Claves de preferencia del estado premium / premium SwG / consent-less */
    public static final String IS_PREMIUM = "PREMIUM";
    public static final String IS_PREMIUM_SWG = "PREMIUM_SWG";
    public static final String IS_CONSENT_LESS = "CONSENT_LESS";
    /** Request code under which the HMS purchase screen answers (BaseActivity.REQ_CODE_BUY) */
    private static final int REQ_CODE_BUY = 6431;
    /** Momento del último intento de registro de compra en web */
    private static long lastWebSync;

    protected static MainPurchaseManager INSTANCE;

    /** Códigos de producto premium de la edición; null while the master gives none */
    protected List<String> activeSubs;
    protected boolean isPremium;
    protected boolean isPremiumSwg;
    private boolean isConsentLess;

    private final Context mContext;
    /** Productos recibidos de la tienda */
    private List<ISkuItem> mSkuItems;
    /** Código de la suscripción actual */
    private String currentSubscription;
    /** Código del producto InApp actual */
    private String currentInApp;

    public MainPurchaseManager(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        initPurchaseManager(context);
        if (context != null) {
            isConsentLess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_CONSENT_LESS, false);
        }
    }

    /**
     * Reads the edition's premium codes ("enabled_subs=INT_AA[,FE-01]"); a copy is kept in the
     * preferences for getActiveSubs while the master is not loaded.
     */
    private void initPurchaseManager(Context context) {
        if (UEMaster.isInitialized() && context != null) {
            Edition edition = UEMaster.getMaster(context).getEdition();
            if (edition != null && edition.getConfiguration() != null
                    && edition.getConfiguration().containsKey(ENABLED_SUBSCRIPTIONS)) {
                String configLine = edition.getConfiguration().get(ENABLED_SUBSCRIPTIONS);
                if (!TextUtils.isEmpty(configLine)) {
                    this.activeSubs = new ArrayList<>(Arrays.asList(configLine.trim().split("\\s*,\\s*")));
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit().putStringSet(ENABLED_SUBSCRIPTIONS, new HashSet<>(this.activeSubs)).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit().remove(ENABLED_SUBSCRIPTIONS).apply();
                }
            }
        }
    }

    // region products

    public List<String> getActiveSubs(Context c) {
        if ((this.activeSubs == null || this.activeSubs.isEmpty()) && c != null) {
            Set<String> subs = PreferenceManager.getDefaultSharedPreferences(c).getStringSet(ENABLED_SUBSCRIPTIONS, null);
            if (subs != null && !subs.isEmpty())
                return new ArrayList<>(subs);
        }
        return this.activeSubs;
    }

    /** idApp of the master's web subscriptions that give consent-less access. */
    private List<String> getConsentSubs() {
        List<String> codes = new ArrayList<>();
        if (mContext != null && UEMaster.isInitialized()) {
            UEConfig config = UEMaster.getMaster(mContext).getmConfig();
            if (config != null && config.getPremiumConfig() != null) {
                for (SubscriptionWeb web : config.getPremiumConfig().getSubscriptionWeb()) {
                    if (web.getConsentAccess() && !TextUtils.isEmpty(web.getIdApp()))
                        codes.add(web.getIdApp());
                }
            }
        }
        return codes;
    }

    public boolean isItemConsent(String productId) {
        return productId != null && getConsentSubs().contains(productId);
    }

    public boolean isItemPremium(String productId) {
        List<String> subs = getActiveSubs(mContext);
        return productId != null && subs != null && subs.contains(productId) && !isItemConsent(productId);
    }

    /**
     * Asks Google Play for the details of the premium and consent-less products (subscriptions).
     * Items come back in the store's order; with no codes, or on any store error, onError.
     */
    public void getInventory(Context c, BillingClient client, ProductsCallback callback) {
        final List<String> codes = new ArrayList<>();
        List<String> subs = getActiveSubs(c);
        if (subs != null) codes.addAll(subs);
        for (String code : getConsentSubs()) {
            if (!codes.contains(code)) codes.add(code);
        }
        if (codes.isEmpty() || client == null) {
            callback.onError();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String code : codes) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(code)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // The store answers on the billing library's thread: the products are handed on on the main thread
        client.queryProductDetailsAsync(params, (billingResult, detailsList) -> new Handler(Looper.getMainLooper()).post(() -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || detailsList == null || detailsList.isEmpty()) {
                callback.onError();
                return;
            }
            List<ISkuItem> items = new ArrayList<>();
            for (ProductDetails details : detailsList) {
                if (codes.contains(details.getProductId()))
                    items.add(new SkuItem(details));
            }
            mSkuItems = items;
            callback.onInventoryLoaded(items);
        }));
    }

    /** Same as getInventory, from Huawei IAP; the owned purchases then set the premium state. */
    public void getHmsInventory(final Activity activity, final ProductsCallback callback) {
        final List<String> subs = getActiveSubs(activity);
        if (subs == null || subs.isEmpty()) {
            callback.onError();
            return;
        }
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setProductIds(new ArrayList<>(subs));
        Iap.getIapClient(activity).obtainProductInfo(req).addOnSuccessListener(result -> {
            if (result == null || result.getProductInfoList() == null || result.getProductInfoList().isEmpty()) {
                callback.onError();
                return;
            }
            final List<ISkuItem> items = new ArrayList<>();
            for (ProductInfo info : result.getProductInfoList()) {
                if (subs.contains(info.getProductId()))
                    items.add(new HmsSkuItem(info));
            }
            mSkuItems = items;
            checkHmsOwnedPurchases(activity, () -> callback.onInventoryLoaded(items));
        }).addOnFailureListener(e -> {
            Log.e(TAG, "getHmsInventory: " + e);
            callback.onError();
        });
    }

    public ISkuItem getSkuItem(String id) {
        if (mSkuItems != null && id != null)
            for (ISkuItem item : mSkuItems) {
                if (TextUtils.equals(item.getCode(), id))
                    return item;
            }
        return null;
    }

    /** The premium item bought by this purchase; null if it is not a premium product. */
    public ISkuItem getSkuItem(Purchase purchase) {
        if (purchase != null)
            for (String product : purchase.getProducts()) {
                if (isItemPremium(product) && getSkuItem(product) != null)
                    return getSkuItem(product);
            }
        return null;
    }

    /** The consent-less item bought by this purchase; null if it is not a consent-less product. */
    public ISkuItem getSkuItemConsent(Purchase purchase) {
        if (purchase != null)
            for (String product : purchase.getProducts()) {
                ISkuItem item = getSkuItemConsent(product);
                if (item != null)
                    return item;
            }
        return null;
    }

    /** The loaded consent-less item with this product code, or null. */
    public ISkuItem getSkuItemConsent(String idApp) {
        return isItemConsent(idApp) ? getSkuItem(idApp) : null;
    }

    public String getCurrentProduct() {
        if (!TextUtils.isEmpty(currentSubscription))
            return currentSubscription;
        if (!TextUtils.isEmpty(currentInApp))
            return currentInApp;
        return null;
    }

    public ISkuItem getCurrentSkuItem() {
        String current = getCurrentProduct();
        return current != null ? getSkuItem(current) : null;
    }

    // endregion

    // region state

    public boolean isPremium() {
        return isPremium;
    }

    public boolean isPremiumSwg() {
        return isPremiumSwg;
    }

    public boolean isConsentLess() {
        return isConsentLess;
    }

    public boolean isSubscribed() {
        return isPremium && !TextUtils.isEmpty(getCurrentProduct());
    }

    public boolean isSubscribedPurchased(String skuId) {
        return isPremium && currentSubscription != null && currentSubscription.equals(skuId);
    }

    public boolean isInAppPurchased(String skuId) {
        return isPremium && currentInApp != null && currentInApp.equals(skuId);
    }

    /**
     * Premium state from the purchases the store reports: the first PURCHASED premium product
     * makes the user premium and becomes the current product; none clears the premium state and
     * the stored tokens.
     */
    public boolean isSubscribed(Context context, List<Purchase> purchases) {
        currentSubscription = "";
        currentInApp = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;
                for (String product : purchase.getProducts()) {
                    if (isItemPremium(product)) {
                        prefs.edit().putBoolean(IS_PREMIUM, true).apply();
                        ISkuItem skuItem = getSkuItem(product);
                        if (skuItem == null || skuItem.isSubscription())
                            currentSubscription = product;
                        else
                            currentInApp = product;
                        PersistentData.Companion.setString(context, CURRENT_TOKEN, purchase.getPurchaseToken());
                        isPremium = true;
                        return true;
                    }
                }
            }
        }
        prefs.edit().putBoolean(IS_PREMIUM, false).apply();
        isPremium = false;
        PersistentData.Companion.setString(context, PURCHASE_LAST_TOKEN, "");
        PersistentData.Companion.setString(context, PURCHASE_LAST_PRODUCT, "");
        PersistentData.Companion.setString(context, CURRENT_TOKEN, "");
        return false;
    }

    /** Consent-less state from the purchases the store reports (any PURCHASED consent-less product). */
    public void updateConsentLessState(Context context, List<Purchase> purchases) {
        boolean consentLess = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && getSkuItemConsentCode(purchase) != null) {
                    consentLess = true;
                    break;
                }
            }
        }
        isConsentLess = consentLess;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_CONSENT_LESS, consentLess).apply();
    }

    private String getSkuItemConsentCode(Purchase purchase) {
        for (String product : purchase.getProducts()) {
            if (isItemConsent(product))
                return product;
        }
        return null;
    }

    /** Ends the premium access that came from Subscribe with Google. */
    public void removePremiumSwg(Context context) {
        isPremiumSwg = false;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_PREMIUM_SWG, false).apply();
    }

    /** Support-mail line: the product of the store subscription, if any. */
    public String getAppSubscription() {
        return isSubscribed() ? getCurrentProduct() : null;
    }

    /** Support-mail line: the web subscription of the logged user, if any. */
    public String getWebSubscription() {
        if (mContext == null || !UERegistroManager.getInstance().isPremiumWeb(mContext))
            return null;
        return UERegistroManager.getInstance().getSuscriptionId(mContext);
    }

    // endregion

    // region purchase flow

    public BillingClient newBilling(Context context, PurchasesUpdatedListener listener) {
        return BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    /** Acknowledges the purchase (Google refunds purchases not acknowledged within three days). */
    public void confirmPurchase(BillingClient client, Purchase purchase) {
        if (client != null && purchase != null && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            client.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    Log.d(TAG, "onAcknowledgePurchaseResponse: Confirmed");
            });
        }
    }

    /**
     * Opens Google Play's purchase screen for the item; when another subscription is current and
     * its token is known, the new one replaces it. The result arrives at the client's
     * PurchasesUpdatedListener.
     */
    public void startPurchaseFlowReplacingOld(Activity activity, BillingClient client, ISkuItem item) {
        if (activity == null || client == null || item == null || item.getSku() == null)
            return;
        ProductDetails details = item.getSku();
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty())
            productParams.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());

        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Arrays.asList(productParams.build()));
        String oldToken = PersistentData.Companion.getString(activity, CURRENT_TOKEN);
        if (!TextUtils.isEmpty(currentSubscription) && !currentSubscription.equals(item.getCode())
                && !TextUtils.isEmpty(oldToken)) {
            flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldToken)
                    .build());
        }
        int responseCode = client.launchBillingFlow(activity, flowParams.build()).getResponseCode();
        Log.d(TAG, "launchBillingFlow: " + responseCode);
    }

    /** Huawei purchase: the store's own screen answers to the activity under REQ_CODE_BUY. */
    public void gotoPaySubs(final Activity activity, ISkuItem item) {
        if (activity == null || item == null)
            return;
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(item.getCode());
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setDeveloperPayload("");
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(result -> {
            Status status = result != null ? result.getStatus() : null;
            if (status != null && status.hasResolution()) {
                try {
                    status.startResolutionForResult(activity, REQ_CODE_BUY);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "gotoPaySubs: " + e);
                }
            }
        }).addOnFailureListener(e -> Log.e(TAG, "gotoPaySubs: " + e));
    }

    /**
     * After the Huawei purchase screen: the result intent itself is not trusted; the owned
     * purchases are asked from the store and only those set the premium state.
     */
    public void verifyPurchaseResult(Activity activity, Intent data) {
        checkHmsOwnedPurchases(activity, null);
    }

    private void checkHmsOwnedPurchases(final Activity activity, final Runnable onDone) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(owned -> {
            List<String> subs = getActiveSubs(activity);
            if (owned != null && owned.getInAppPurchaseDataList() != null && subs != null) {
                for (String json : owned.getInAppPurchaseDataList()) {
                    try {
                        InAppPurchaseData data = new InAppPurchaseData(json);
                        if (subs.contains(data.getProductId())
                                && data.getExpirationDate() > Calendar.getInstance().getTimeInMillis()) {
                            currentSubscription = data.getProductId();
                            isPremium = true;
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(IS_PREMIUM, true).apply();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "owned purchase: " + e);
                    }
                }
            }
            if (onDone != null) onDone.run();
        }).addOnFailureListener(e -> {
            Log.e(TAG, "obtainOwnedPurchases: " + e);
            if (onDone != null) onDone.run();
        });
    }

    public void onSuccessPurchaseRequest(ISkuItem skuItem) {
        if (skuItem == null)
            return;
        if (skuItem.isSubscription() && currentSubscription != null && !currentSubscription.equals(skuItem.getCode())) {
            currentSubscription = skuItem.getCode();
            return;
        }
        if (skuItem.isInApp() && currentInApp != null && !currentInApp.equals(skuItem.getCode())) {
            currentInApp = skuItem.getCode();
        }
    }

    // endregion

    /**
     * Registers the purchase token with the publisher's subscription service for the logged user
     * (authorization code, then token, then the purchase), at most once per five minutes and
     * never twice for a token the service accepted.
     */
    public static void registerPurchase(final Context context, final String productId, final String token) {
        final String lastTokenSent = PersistentData.Companion.getString(context, PURCHASE_TOKEN_SENT);
        PersistentData.Companion.setString(context, PURCHASE_LAST_TOKEN, token);
        PersistentData.Companion.setString(context, PURCHASE_LAST_PRODUCT, productId);

        if (TextUtils.equals(lastTokenSent, token))
            return;
        if (!UERegistroManager.getInstance().isUsuarioLogado(context))
            return;

        long millis = Calendar.getInstance().getTimeInMillis();
        if (lastWebSync != 0 && TimeUnit.MILLISECONDS.toMinutes(millis - lastWebSync) < 5)
            return;
        lastWebSync = millis;
        final String nil = UERegistroManager.getInstance().getNilLogin(context);
        if (TextUtils.isEmpty(nil))
            return;

        final APIPurchasesService purchasesService = ApiUtils.getPurchasesService();
        purchasesService.getAuthorization(new PurchasesAuthRequest(PURCHASES_APPLICATION_ID))
                .enqueue(new retrofit2.Callback<PurchasesAuthResponse>() {
            @Override
            public void onResponse(Call<PurchasesAuthResponse> call, retrofit2.Response<PurchasesAuthResponse> response) {
                PurchasesAuthResponse resp = response.body();
                if (!response.isSuccessful() || resp == null)
                    return;
                PurchasesTokensRequest request = new PurchasesTokensRequest(PURCHASES_APPLICATION_ID,
                        context.getString(R.string.purchases_secret_prod), resp.getAuthCode());
                purchasesService.getTokens(request).enqueue(new retrofit2.Callback<PurchasesTokensResponse>() {
                    @Override
                    public void onResponse(Call<PurchasesTokensResponse> call, retrofit2.Response<PurchasesTokensResponse> response) {
                        if (!response.isSuccessful() || response.body() == null)
                            return;
                        int nilNumber;
                        try {
                            nilNumber = Integer.parseInt(nil);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        PurchasesDataRequest dataRequest = new PurchasesDataRequest(context.getPackageName(), productId, token, nilNumber);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("token", response.body().getToken());
                        ApiUtils.getPurchasesService(headers).registerPurchasesData(dataRequest).enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                lastWebSync = 0;
                                boolean registered = response.isSuccessful();
                                if (!registered) {
                                    try {
                                        String json = response.errorBody() != null ? response.errorBody().string() : "";
                                        if (!TextUtils.isEmpty(json)) {
                                            JSONObject error = new JSONObject(json);
                                            String message = error.optString("message");
                                            // The service answers 400 when the customer already has this subscription.
                                            registered = error.optInt("code", 0) == 400
                                                    && (message.contains("Ya dispone de una") || message.contains("Customer has already this subscription"));
                                            if (!registered)
                                                return;
                                        }
                                    } catch (JSONException | IOException e) {
                                        Log.e(TAG, "registerPurchase: " + e);
                                    }
                                }
                                if (registered)
                                    PersistentData.Companion.setString(context, PURCHASE_TOKEN_SENT, token);
                                UERegistroManager.getInstance().loadSubscriptions(context);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d(TAG, "registerPurchasesData: " + t);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<PurchasesTokensResponse> call, Throwable t) {
                        Log.d(TAG, "getTokens: " + t);
                    }
                });
            }

            @Override
            public void onFailure(Call<PurchasesAuthResponse> call, Throwable t) {
                Log.d(TAG, "getAuthorization: " + t);
            }
        });
    }

    /**
     * Splits a store price such as "4,99 €" or "EUR 4.99" into (number with a decimal point,
     * currency symbol); the default locale's currency when no part names one.
     */
    public static Pair<String, String> getPriceAndCurrency(String priceCurrency) {
        String numberOnly = "";
        String currOnly = "€";
        try {
            currOnly = java.util.Currency.getInstance(java.util.Locale.getDefault()).getSymbol();
        } catch (Exception ignored) {
        }
        if (priceCurrency == null)
            return new Pair<>(numberOnly, currOnly);
        for (String part : priceCurrency.split("\\s+")) {
            if (TextUtils.isEmpty(part))
                continue;
            if (!isNum(part) && !isNum(part.replace(",", "."))) {
                try {
                    java.util.Currency currency = java.util.Currency.getInstance(part);
                    if (currency != null && currency.getSymbol() != null)
                        part = currency.getSymbol();
                } catch (IllegalArgumentException ignored) {
                }
                currOnly = part;
            } else {
                numberOnly = part.replace(",", ".");
            }
        }
        return new Pair<>(numberOnly, currOnly);
    }

    private static boolean isNum(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A Huawei IAP product seen through ISkuItem (it has no Google ProductDetails). */
    private static class HmsSkuItem implements ISkuItem {
        private final ProductInfo info;

        HmsSkuItem(ProductInfo info) {
            this.info = info;
        }

        @Override public ProductDetails getSku() { return null; }
        @Override public String toString() { return info.getProductName() != null ? info.getProductName() : ""; }
        @Override public String getDescription() { return ""; }
        @Override public long getDetailedPrice() { return info.getMicrosPrice(); }
        @Override public String getCode() { return info.getProductId(); }
        @Override public String getPrice() { return info.getPrice() != null ? info.getPrice() : ""; }
        @Override public String getValue() { String p = getPrice(); return p.isEmpty() ? "" : p.substring(0, p.length() - 1); }
        @Override public String getIntroductoryPrice() { return info.getSubSpecialPrice() != null ? info.getSubSpecialPrice() : ""; }
        @Override public int getIntroductoryCycles() { return info.getSubSpecialPeriodCycles(); }
        @Override public String getSubscriptionPeriod() { return info.getSubPeriod() != null ? info.getSubPeriod() : ""; }

        @Override
        public String getSubscriptionPeriodStringRes(Resources resources) {
            if ("P1M".equals(getSubscriptionPeriod())) return resources.getString(R.string.mes);
            if ("P1Y".equals(getSubscriptionPeriod())) return resources.getString(R.string.anio);
            return "period";
        }

        @Override
        public String getSubscriptionPeriodTitle(Resources resources) {
            if ("P1M".equals(getSubscriptionPeriod())) return resources.getString(R.string.mensual);
            if ("P1Y".equals(getSubscriptionPeriod())) return resources.getString(R.string.anual);
            return "period";
        }

        @Override
        public String getSimpleTitle() {
            String title = toString();
            int nameBreakIndex = title.indexOf("(");
            return nameBreakIndex > 0 ? title.substring(0, nameBreakIndex - 1) : title;
        }

        @Override public boolean isSubscription() { return info.getPriceType() == IapClient.PriceType.IN_APP_SUBSCRIPTION; }
        @Override public boolean isInApp() { return info.getPriceType() != IapClient.PriceType.IN_APP_SUBSCRIPTION; }
        @Override public String getCurrencyCode() { return info.getCurrency() != null ? info.getCurrency() : "EUR"; }
    }
}
