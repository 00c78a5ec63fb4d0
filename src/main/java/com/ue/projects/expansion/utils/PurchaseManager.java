/*
 * Wraps two in-app billing backends, Google Play Billing and Huawei IAP, around one list of
 * product codes taken from the edition configuration and cached in shared preferences. A single
 * process-wide instance, reached through get or newInstance, holds the loaded products, the
 * current subscription and in-app codes, and a premium flag that get reloads from preferences on
 * every call. Inventory queries fill mSkuItems, and the purchase checks use that list to decide
 * which code is current and to persist the premium flag and purchase token. registerPurchase then
 * sends the last token to a remote purchases service through three chained asynchronous calls
 * (authorization, token exchange, data registration), skipping tokens already sent and attempts
 * made less than five minutes apart.
 */
package com.ue.projects.expansion.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.log.common.Base64;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.connections.remote.APIPurchasesService;
import com.ue.projects.expansion.connections.remote.ApiUtils;
import com.ue.projects.expansion.connections.remote.PurchasesAuthRequest;
import com.ue.projects.expansion.connections.remote.PurchasesAuthResponse;
import com.ue.projects.expansion.connections.remote.PurchasesDataRequest;
import com.ue.projects.expansion.connections.remote.PurchasesTokensRequest;
import com.ue.projects.expansion.connections.remote.PurchasesTokensResponse;
import com.ue.projects.expansion.datatypes.inAppPurchases.SkuItem;
import com.ue.projects.framework.uecoreeditorial.datatype.master.Edition;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Instances are built only through newInstance or get, because the constructor is private; callers
 * share whatever state the last built instance holds.
 */
public class PurchaseManager {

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
    /** Clave de preferencia que indica si el usuario es premium */
    public static final String IS_PREMIUM = "PREMIUM";
    /** Período de tiempo correspondiente a suscripción mensual */
    public static final String MONTHLY_PERIOD = "P1M";
    /** Período de tiempo correspondiente a suscripción anual */
    public static final String YEARLY_PERIOD = "P1Y";
    /** Momento del último intento de registro de compra en web */
    private static long lastWebSync;

    /**
     * Shared instance. get replaces it when it is null or when its activeSubs was never loaded, so
     * a manager built before the master configuration was ready is rebuilt on the next call.
     */
    private static PurchaseManager INSTANCE;
    /** Códigos activos de compras */
    private List<String> activeSubs;
    /** Productos dados de alta en la consola de google */
    private ArrayList<SkuItem> mSkuItems;
    /** SKU de suscripción actual */
    private String currentSubscription;
    /** SKU de InApp actual */
    private String currentInApp;
    /** Indica si la suscripción actual es premium */
    private boolean isPremium;

    /**
     * Receives the Google Play inventory. onError covers a non-OK response, null or empty details,
     * and the case where no edition codes are known at all.
     */
    public interface Callback {
        /**
         * The list contains only the queried details whose SKU is one of the active codes, and it
         * is the same list kept in mSkuItems.
         */
        void onInventoryLoaded(@Nonnull List<SkuItem> skuItems);
        void onError();
    }

    /**
     * Receives the Huawei inventory. onInternetError covers both a failed product task and an
     * empty or missing product list.
     */
    public interface HuaweiCallback {
        /**
         * When this fires after a fresh query, currentSubscription and isPremium may already have
         * been set from the owned purchases.
         */
        void onHmsLoaded(@Nonnull List<SkuItem> skuItems);
        void onInternetError();
    }

    /**
     * Always discards the current instance and builds a new one, then goes through get so the
     * premium flag is read from preferences as well.
     */
    public static PurchaseManager newInstance(Context context) {
        INSTANCE = new PurchaseManager(context);
        return PurchaseManager.get(context);
    }

    /**
     * isPremium is overwritten on every call with the stored PREMIUM value, or false when absent,
     * so a premium state held only in memory is replaced here.
     */
    public static PurchaseManager get(Context context) {
        if (INSTANCE == null || INSTANCE.activeSubs == null)
            INSTANCE = new PurchaseManager(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        INSTANCE.isPremium = prefs.getBoolean(IS_PREMIUM, false);
        return INSTANCE;
    }

    /**
     * Construction only reads the configured product codes; no billing client or network call is
     * involved.
     */
    private PurchaseManager(Context context) {
        initPurchaseManager(context);
    }

    /**
     * Carga la clave de configuración para obtener los productos de la edición
     * this.activeSubs = config_line.split("\\s*,\\s*")
     * ejem: enabled_subs=INT_AA[,FE-01]
     * */
    private void initPurchaseManager(Context context) {
        // Needs the master to be initialized and a context; otherwise activeSubs stays null and
        // getActiveSubs falls back to the codes saved by an earlier run.
        if (UEMaster.isInitialized() && context != null) {
            Edition edition = UEMaster.getMaster(context).getEdition();
            if (edition != null &&
                    edition.getConfiguration() != null &&
                    edition.getConfiguration().containsKey(ENABLED_SUBSCRIPTIONS)) {
                String config_line = edition.getConfiguration().get(ENABLED_SUBSCRIPTIONS);
                // A key that is present but empty removes the saved codes, so getActiveSubs then
                // returns null instead of codes from an older configuration.
                if (config_line != null && !TextUtils.isEmpty(config_line)) {
                    // The split also trims spaces around commas, so "INT_AA , FE-01" gives the two
                    // codes INT_AA and FE-01.
                    this.activeSubs = new ArrayList<>(Arrays.asList(config_line.split("\\s*,\\s*")));
                    // Saved as a string set, so the fallback in getActiveSubs may return the codes
                    // in another order and without duplicates.
                    PreferenceManager.getDefaultSharedPreferences(context)
                                     .edit().putStringSet(ENABLED_SUBSCRIPTIONS, new HashSet<>(this.activeSubs))
                                     .apply();
                }
                else PreferenceManager.getDefaultSharedPreferences(context)
                                      .edit().remove(ENABLED_SUBSCRIPTIONS)
                                      .apply();
            }
        }
    }

    /** Obtiene el inventario con detalles de suscripción correspondiente a códigos de edición */
    private void getInventory(List<String> activeSubs, @Nonnull BillingClient client, @Nonnull SkuDetailsResponseListener listener) {
        // A null list answers at once, on the caller's thread, with a built ITEM_UNAVAILABLE
        // result and null details, which the public getInventory turns into onError.
        if (activeSubs != null) {
            final SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams
                                    .newBuilder();
            querySkuDetailsParams
                    .setSkusList(activeSubs)
                    .setType(BillingClient.SkuType.SUBS);
            // The details arrive later through the listener; nothing is cached at this level.
            client.querySkuDetailsAsync(querySkuDetailsParams.build(), listener);
        }
        else {
            BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
            listener.onSkuDetailsResponse(result, null);
        }
    }

    /** Obtiene el inventario de compras en app */
    private void getInventoryInApp(Context c, @Nonnull BillingClient client, @Nonnull SkuDetailsResponseListener listener) {
        // Uses the same code list as the subscription query but asks for INAPP products, so codes
        // configured only as subscriptions return no details here.
        List<String> activeSubs = getActiveSubs(c);
        if (activeSubs != null) {
            final SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
            querySkuDetailsParams
                    .setSkusList(activeSubs)
                    .setType(BillingClient.SkuType.INAPP);
            client.querySkuDetailsAsync(querySkuDetailsParams.build(), listener);
        }
        else {
            BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
            listener.onSkuDetailsResponse(result, null);
        }
    }

    /**
     * When no codes are known the listener is never called, so a caller waiting on it must not
     * rely on a response.
     */
    public void getPurchasesHistory(Context c, @Nonnull BillingClient client, @Nonnull PurchaseHistoryResponseListener listener) {
        List<String> activeSubs = getActiveSubs(c);
        if (activeSubs != null) {
            final SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
            querySkuDetailsParams
                    .setSkusList(activeSubs)
                    .setType(BillingClient.SkuType.SUBS);
            client.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, listener);
        }
    }

    /** Obtiene las compras de suscripciones desde el cliente de facturación de Google */
    public Purchase.PurchasesResult getPurchases(Context c, @Nonnull BillingClient client) {
        // Returns the client's current subscription purchases synchronously, or null when no
        // edition codes are known, so callers must handle null.
        List<String> activeSubs = getActiveSubs(c);
        if (activeSubs != null) {
            final SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
            querySkuDetailsParams
                    .setSkusList(activeSubs)
                    .setType(BillingClient.SkuType.SUBS);
            return client.queryPurchases(BillingClient.SkuType.SUBS);
        }
        return null;
    }

    /** Obtiene la lista de productos disponibles desde el servidor de Google -asincrono- */
    public void getInventory(Context c, @Nonnull BillingClient client, @Nonnull Callback callback) {
        // The codes are captured once, so the filter in the callback uses the same list that was
        // sent in the query.
        final List<String> activeSubs = getActiveSubs(c);
        getInventory(activeSubs, client, (billingResult, skuDetails) -> {
            // Any failure leaves mSkuItems untouched, so an inventory loaded earlier stays
            // available to getSkuItem and getCurrentSkuItem.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                    skuDetails == null || skuDetails.isEmpty()) {
                callback.onError();
                return;
            }

            // The cached list is replaced, not appended to; details whose SKU is not in the
            // captured codes are dropped.
            mSkuItems = new ArrayList<>();
            for (SkuDetails detail : skuDetails) {
                if (activeSubs.contains(detail.getSku()))
                    mSkuItems.add(new SkuItem(detail));
            }
            callback.onInventoryLoaded(mSkuItems);
        });
    }

    /** Obtiene la lista de productos disponibles desde el servidor Huawei -asincrono- */
    public void getHmsInventory(final Activity c, HuaweiCallback callback) {
        List<String> activeSubs = getActiveSubs(c);

        // A non-empty cached list is returned immediately, so later calls skip both the product
        // query and the owned-purchases check.
        if (mSkuItems != null && !mSkuItems.isEmpty()) {
            callback.onHmsLoaded(mSkuItems);
            return;
        }

        // Product details come from Huawei IAP with the request built from the activeSubs field.
        IapClient mClient = Iap.getIapClient(c);
        Task<ProductInfoResult> task = mClient.obtainProductInfo(createProductInfoReq());
        task.addOnSuccessListener(productInfoResult -> {
            // An empty product list is reported the same way as a failed task.
            if (productInfoResult == null ||
                    productInfoResult.getProductInfoList() == null || productInfoResult.getProductInfoList().isEmpty()) {
                callback.onInternetError();
                return;
            }

            mSkuItems = new ArrayList<>();
            // Only products whose id is in the captured codes become items, in the order Huawei
            // returns them.
            for (ProductInfo info : productInfoResult.getProductInfoList()) {
                if (activeSubs.contains(info.getProductId()))
                    mSkuItems.add(new SkuItem(info));
            }

            if (mSkuItems != null) {
                get(c).getHmsPurchased(c, ownedPurchasesResult -> {
                            // Each owned purchase whose product id equals a loaded item's code
                            // makes that code current and sets isPremium in memory only; unlike
                            // isSubscribed(OwnedPurchasesResult), no expiration date is checked
                            // here.
                            if (ownedPurchasesResult != null && ownedPurchasesResult.getInAppPurchaseDataList() != null) {
                                for (String inAppPurchaseDataStr : ownedPurchasesResult.getInAppPurchaseDataList()) {
                                    try {
                                        InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseDataStr);
                                        for (SkuItem item : mSkuItems) {
                                            if (TextUtils.equals(item.getCode(), data.getProductId())) {
                                                currentSubscription = item.getCode();
                                                isPremium = true;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // An entry that fails to parse is skipped and the
                                        // remaining entries are still checked.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The owned-purchases failure path also ends in onHmsLoaded with the
                            // same list, so the caller gets products even when ownership could not
                            // be read.
                            callback.onHmsLoaded(mSkuItems);
                        },
                        err -> callback.onHmsLoaded(mSkuItems));
            }
            else callback.onHmsLoaded(mSkuItems);
        }).addOnFailureListener(e -> {
            // A failed product task is logged and reported as a connection error.
            Log.e(TAG, e.toString());
            callback.onInternetError();
        });
    }

    /**
     * Asks for subscription-priced products. The activeSubs field must be non-null here, because
     * copying a null list into an ArrayList throws.
     */
    private ProductInfoReq createProductInfoReq() {
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        productInfoReq.setProductIds(new ArrayList<>(this.activeSubs));
        return productInfoReq;
    }

    /**
     * Queries Huawei owned subscriptions. A null result reaches neither listener, and either
     * listener may be null.
     */
    public void getHmsPurchased(Activity a, final OnSuccessListener<OwnedPurchasesResult> listener, OnFailureListener failListener) {
        IapClient mClient = Iap.getIapClient(a);
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(ownedPurchasesResult -> {
            if (ownedPurchasesResult != null && listener != null)
                listener.onSuccess(ownedPurchasesResult);
        }).addOnFailureListener(e -> {
            Log.e(TAG, e.toString());
            if (failListener != null)
                failListener.onFailure(e);
        });
    }

    /**
     * True only when premium and a current code is set; an empty code counts as none because
     * getCurrentProduct returns null for it.
     */
    public boolean isSubscribed() {
        return isPremium && !TextUtils.isEmpty(getCurrentProduct());
    }

    public boolean isPremium() {
        return isPremium;
    }

    /**
     * Exact match against the current subscription code, and only while isPremium is true.
     */
    public boolean isSubscribedPurchased(String skuId) {
        if ( isPremium && (currentSubscription != null && currentSubscription.equals(skuId)) )
            return true;
        return false;
    }

    /**
     * Exact match against the current in-app code, and only while isPremium is true.
     */
    public boolean isInAppPurchased(String skuId) {
        if ( isPremium && (currentInApp != null && currentInApp.equals(skuId)) )
            return true;
        return false;
    }

    /**
     * A purchase counts only if a current code contains its product id and its expiration is later
     * than the device clock. isPremium is only ever set to true here, and an entry that fails to
     * parse makes the whole result false.
     */
    public boolean isSubscribed(OwnedPurchasesResult ownedPurchasesResult) {
        if (ownedPurchasesResult == null || ownedPurchasesResult.getInAppPurchaseDataList() == null || ownedPurchasesResult.getInAppPurchaseDataList().isEmpty())
            return false;

        try {
            for (String inAppPurchaseDataStr : ownedPurchasesResult.getInAppPurchaseDataList()) {
                InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseDataStr);
                if ( (currentSubscription != null && currentSubscription.contains(data.getProductId())) ||
                     (currentInApp != null && currentInApp.contains(data.getProductId())) ) {
                    // Both values are epoch milliseconds; for example, an expiration one second in
                    // the past gives no match for that entry.
                    if (data.getExpirationDate() > Calendar.getInstance().getTimeInMillis()) {
                        isPremium = true;
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            return false;
        }

        return false;
    }

    /**
     * The subscription code takes precedence over the in-app code; the empty strings set by
     * isSubscribed(Context, List) count as unset.
     */
    public String getCurrentProduct() {
        if (currentSubscription != null && !currentSubscription.isEmpty())
            return currentSubscription;
        if (currentInApp != null && !currentInApp.isEmpty())
            return currentInApp;
        return null;
    }

    /**
     * Returns the first loaded item, in list order, that matches either current code; null when no
     * code is set or the inventory has not been loaded.
     */
    public SkuItem getCurrentSkuItem() {
        if ( (currentSubscription != null && !currentSubscription.isEmpty()) ||
             (currentInApp != null && !currentInApp.isEmpty()) ) {
            if (mSkuItems != null)
                for (SkuItem item : mSkuItems) {
                    if ( currentSubscription != null &&
                            TextUtils.equals(item.getCode(), currentSubscription)) {
                        return item;
                    }
                    if ( currentInApp != null &&
                            TextUtils.equals(item.getCode(), currentInApp)) {
                        return item;
                    }
                }
        }
        return null;
    }

    /**
     * A null id or an unloaded inventory gives null.
     */
    public SkuItem getSkuItem(String id) {
        if (mSkuItems != null)
            for (SkuItem item : mSkuItems) {
                if (id != null && TextUtils.equals(item.getCode(), id)) {
                    return item;
                }
            }
        return null;
    }

    public List<String> getActiveSubs(Context c) {
        // When the field is null or empty the codes saved in preferences are returned as a new
        // list, but the field itself is not filled, so createProductInfoReq and
        // isSubscribed(Context, List) still see the empty field.
        if (this.activeSubs == null || this.activeSubs.isEmpty()) {
            Set<String> subs = PreferenceManager.getDefaultSharedPreferences(c)
                                                .getStringSet(ENABLED_SUBSCRIPTIONS, null);
            if (subs != null && subs.size() > 0)
                return new ArrayList<>(subs);
        }
        return this.activeSubs;
    }

    /**
     * Starts a Huawei purchase for one product. The outcome is delivered only through the two
     * listeners, and the caller handles the returned intent result.
     */
    public void gotoPay(Activity activity, int payType, String productId,
                        OnSuccessListener<PurchaseIntentResult> successListener,
                        OnFailureListener failPurchaseListener) {
        Log.i(getClass().getSimpleName(), "HMS call createPurchaseIntent");

        IapClient client = Iap.getIapClient(activity);
        Task<PurchaseIntentResult> task = client.createPurchaseIntent(createPurchaseIntentReq(payType, productId));
        task.addOnSuccessListener(successListener)
            .addOnFailureListener(failPurchaseListener);
    }

    /**
     * payType is passed unchanged as the Huawei price type, for example
     * IapClient.PriceType.IN_APP_SUBSCRIPTION for subscriptions.
     */
    private PurchaseIntentReq createPurchaseIntentReq(int payType, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(payType);
        req.setDeveloperPayload("test");
        return req;
    }

    /**
     * Verifies a SHA256withRSA signature over the UTF-8 bytes of signData, using an X.509-encoded
     * RSA public key given in Base64. A null signature or key returns false before any decoding.
     */
    public static boolean doHmsPurchaseCheck(String signData, String signature, String base64PublicKey) {
        if (signature == null || base64PublicKey == null)
            return false;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(base64PublicKey);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signatureAlgorithm = Signature.getInstance("SHA256WithRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signData.getBytes("UTF-8"));
            boolean result = signatureAlgorithm.verify(Base64.decode(signature));
            return result;
        } catch (RuntimeException e) {
            // Unchecked exceptions, such as the one from a null signData, are rethrown before the
            // generic catch, so only checked failures like a bad key spec become false.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Consumes a Huawei owned purchase from its raw JSON purchase data. Success and failure are
     * shown only as toasts and logs; nothing is returned to the caller.
     */
    public static void consumeOwnedPurchase(final Context mContext, String inAppPurchaseData) {
        Log.i(TAG, "call consumeOwnedPurchase");
        IapClient mClient = Iap.getIapClient(mContext);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(inAppPurchaseData));
        task.addOnSuccessListener(consumeOwnedPurchaseResult -> {
            Log.i(TAG, "consumeOwnedPurchase success");
            Toast.makeText(mContext, "Pay success, and the product has been delivered", Toast.LENGTH_SHORT).show();
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.toString());
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                // The status code is read only to be logged.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "consumeOwnedPurchase fail,returnCode: " + returnCode);

                }
            }
        });
    }

    /**
     * If the JSON cannot be parsed, the request is returned without a purchase token and the
     * consume call is still issued with it.
     */
    private static ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String data) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(data);
            req.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
        } catch (JSONException e) {
            Log.e(TAG, "createConsumeOwnedPurchaseReq JSONExeption");
        }
        return req;
    }

    /**
     * Acknowledges a Google purchase by its token. Purchases already acknowledged are left alone,
     * and a failed acknowledgement is neither retried nor reported, since the listener only logs
     * success.
     */
    public void confirmPurchase(BillingClient client, @Nonnull final Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

            client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener () {
                @Override
                public void onAcknowledgePurchaseResponse(@Nonnull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        Log.d(getClass().getSimpleName(), "onAcknowledgePurchaseResponse: Confirmed");
                }
            });
        }
    }

    /**
     * Both codes are reset to empty strings, not null, at the start, because the assignments below
     * run only when the current code is non-null.
     */
    public boolean isSubscribed(Context context, List<Purchase> purchases) {
        currentSubscription = "";
        currentInApp = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (purchases != null && !purchases.isEmpty()) {
            for (final Purchase purchase : purchases) {
                // Comprobación inicial de compra válida
                if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;

                // Without in-memory codes every purchase is skipped and the method ends in the
                // non-premium branch; the preference fallback of getActiveSubs is not used here.
                if (activeSubs == null || activeSubs.isEmpty())
                    continue;

                // The first purchased entry whose SKU equals any code wins; PREMIUM and the
                // purchase token, as CURRENT_TOKEN, are persisted before returning true.
                for (String item : activeSubs) {
                    if (TextUtils.equals(item, purchase.getSku())) {
                        prefs.edit().putBoolean(IS_PREMIUM, true).apply();
                        // The code is recorded as the subscription or in-app code only if the
                        // loaded inventory has that item. Without an inventory the flag and token
                        // are still stored, but getCurrentProduct stays null and isSubscribed()
                        // returns false.
                        SkuItem skuItem = getSkuItem(purchase.getSku());
                        if (skuItem != null && skuItem.isSubscription() &&
                                currentSubscription != null &&
                                !currentSubscription.equals(item))
                            currentSubscription = item;
                        if (skuItem != null && skuItem.isInApp() &&
                                currentInApp != null &&
                                !currentInApp.equals(item))
                            currentInApp = item;
                        PersistentData.setString(context, CURRENT_TOKEN, purchase.getPurchaseToken());
                        isPremium = true;
                        return true;
                    }
                }
            }
        }

        // No matching purchase clears the stored flag, last-purchase keys and current token;
        // PURCHASE_TOKEN_SENT is kept, so a token already sent stays deduplicated in
        // registerPurchase.
        prefs.edit().putBoolean(IS_PREMIUM, false).apply();
        isPremium = false;
        PersistentData.setString(context, PURCHASE_LAST_TOKEN, "");
        PersistentData.setString(context, PURCHASE_LAST_PRODUCT, "");
        PersistentData.setString(context, CURRENT_TOKEN, "");

        return false;
    }

    /** Inicia el flujo de compra (aquí se elige el item y tipo de suscripción) */
    public void startPurchaseFlowReplacingOld(Activity activity, BillingClient client, SkuItem item) {
        // A plain purchase flow is launched when there is no current subscription, the same
        // product is chosen again, or no token is stored. Otherwise the flow names the old SKU and
        // the CURRENT_TOKEN saved by isSubscribed. item.getSku() must be a SkuDetails, or the cast
        // throws.
        int responseCode;
        String oldToken = PersistentData.getString(activity, CURRENT_TOKEN);

        if (currentSubscription == null || currentSubscription.isEmpty() ||
            currentSubscription.equals(item.getCode()) ||
            TextUtils.isEmpty(oldToken)) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                   .setSkuDetails((SkuDetails)item.getSku())
                                                                   .build();
            responseCode = client.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        }
        else {
            // Example: current subscription "A" with a stored token, and the user picks "B", so
            // the flow is built with setOldSku("A", token) and the details of "B".
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                   .setOldSku(currentSubscription, oldToken)
                                                                   .setSkuDetails((SkuDetails)item.getSku())
                                                                   .build();
            responseCode = client.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        }
    }

    /**
     * Sets the current code after a successful Google purchase, changing at most one of the two
     * codes per call. A null current code is left unchanged because of the null checks.
     */
    public void onSuccessPurchaseRequest(SkuItem skuItem) {
        if (skuItem.isSubscription() &&
                currentSubscription != null &&
                !currentSubscription.equals(skuItem.getCode())) {
            currentSubscription = skuItem.getCode();
            return;
        }
        if (skuItem.isInApp() &&
                currentInApp != null &&
                !currentInApp.equals(skuItem.getCode())) {
            currentInApp = skuItem.getCode();
            return;
        }
    }

    /**
     * Huawei counterpart: a purchase type of IN_APP_SUBSCRIPTION updates the subscription code,
     * and any other type updates the in-app code.
     */
    public void onSuccessPurchaseRequest(InAppPurchaseData purchase) {
        if (purchase != null) {
            if (purchase.getPurchaseType() == IapClient.PriceType.IN_APP_SUBSCRIPTION &&
                    currentSubscription != null &&
                    !currentSubscription.equals(purchase.getProductId())) {
                currentSubscription = purchase.getProductId();
                return;
            }
            if (purchase.getPurchaseType() != IapClient.PriceType.IN_APP_SUBSCRIPTION &&
                    currentInApp != null &&
                    !currentInApp.equals(purchase.getProductId())) {
                currentInApp = purchase.getProductId();
            }
        }
    }

    /**
     * Retries a stored registration when both last token and last product are present. When both
     * are empty and the user is subscribed, it registers the current token instead. When only one
     * of them is present, nothing happens.
     */
    public void registerLastPurchase(Context context) {
        String last_token = PersistentData.getString(context, PURCHASE_LAST_TOKEN);
        String last_product_id = PersistentData.getString(context, PURCHASE_LAST_PRODUCT);

        if (!TextUtils.isEmpty(last_token) && !TextUtils.isEmpty(last_product_id)) {
            registerPurchase(context, last_product_id, last_token);
            return;
        }
        if (TextUtils.isEmpty(last_token) && TextUtils.isEmpty(last_product_id) &&
                isSubscribed()) {
            // Coger el token actual y registrarlo en el servidor
            final String current_token = PersistentData.getString(context, CURRENT_TOKEN);
            if (!TextUtils.isEmpty(current_token))
                registerPurchase(context, getCurrentProduct(), current_token);
        }
    }

    /**
     * Always stores the token and product as the last purchase before any check, so
     * registerLastPurchase can retry later. It returns early when the token was already sent, the
     * user is not logged in, the last attempt was under five minutes ago, or there is no login id.
     */
    public static void registerPurchase(final Context context, final String product_id, final String token) {
        final String last_token_sent = PersistentData.getString(context, PURCHASE_TOKEN_SENT);

        // Store the last token
        PersistentData.setString(context, PURCHASE_LAST_TOKEN, token);
        PersistentData.setString(context, PURCHASE_LAST_PRODUCT, product_id);

        if (TextUtils.equals(last_token_sent, token))
            return;

        if (!UERegistroManager.getInstance().isUsuarioLogado(context))
            return;

        long millis = Calendar.getInstance().getTimeInMillis();
        // toMinutes truncates: 299,999 ms since the last attempt gives 4 minutes and the call
        // returns, while 300,000 ms gives 5 and the call proceeds.
        if (lastWebSync != 0) {
            long minutesElapsed = TimeUnit.MILLISECONDS.toMinutes(millis - lastWebSync);
            if (minutesElapsed < 5)
                return;
        }
        // The timestamp is set before the network chain starts and cleared only when the
        // registration call gets a response, so a failure in any of the three steps blocks new
        // attempts for five minutes.
        lastWebSync = millis;
        final String nil = UERegistroManager.getInstance().getNilLogin(context);
        if (TextUtils.isEmpty(nil))
            return;

        final APIPurchasesService purchasesService = ApiUtils.getPurchasesService();
        // Step one asks the purchases service for an auth code for this application id.
        purchasesService.getAuthorization(new PurchasesAuthRequest(PURCHASES_APPLICATION_ID))
                .enqueue(new retrofit2.Callback<PurchasesAuthResponse>() {
            @Override
            public void onResponse(Call<PurchasesAuthResponse> call, retrofit2.Response<PurchasesAuthResponse> response) {
                if (!response.isSuccessful())
                    return;
                PurchasesAuthResponse resp = response.body();
                if (resp == null) {
                    return;
                }
                final String authCode = resp.getAuthCode();
                // Step two exchanges the auth code, together with an application credential from
                // resources, for a token used as a header in step three.
                final PurchasesTokensRequest request = new PurchasesTokensRequest(PURCHASES_APPLICATION_ID, context.getString(R.string.purchases_secret_prod), authCode);

                purchasesService.getTokens(request).enqueue(new retrofit2.Callback<PurchasesTokensResponse>() {
                            @Override
                            public void onResponse(Call<PurchasesTokensResponse> call, retrofit2.Response<PurchasesTokensResponse> response) {
                                if (!response.isSuccessful())
                                    return;
                                final String authToken = response.body().getToken();
                                // Step three sends the package name, product, purchase token and
                                // numeric login id.
                                PurchasesDataRequest request = new PurchasesDataRequest(context.getPackageName(), product_id, token, Integer.valueOf(nil));

                                Map<String, String> headers = new HashMap<>();
                                headers.put("token", authToken);

                                ApiUtils.getPurchasesService(headers).registerPurchasesData(request).enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                        // Any response, success or not, lifts the five-minute
                                        // throttle.
                                        lastWebSync = 0;
                                        boolean isTokenRegistered = false;
                                        try {
                                            int code = 0;
                                            String json = "";
                                            String message = "";
                                            // For an error response, a 400 whose message says the
                                            // customer already has the subscription, in Spanish or
                                            // English, still counts as registered. A JSON error
                                            // body without that message returns before
                                            // subscriptions are reloaded.
                                            if (!response.isSuccessful()) {
                                                if (response.errorBody() != null)
                                                    json = response.errorBody().string();
                                                // An error response with an empty body falls through
                                                // without marking the token sent, but subscriptions
                                                // are still reloaded.
                                                if (!TextUtils.isEmpty(json)) {
                                                    Log.d(TAG, "onResponse: " + json);
                                                    JSONObject jsonObject = new JSONObject(json);
                                                    code = jsonObject.optInt("code", 0);
                                                    message = jsonObject.optString("message");
                                                    if (code == 400 && !TextUtils.isEmpty(message)) {
                                                        if (message.contains("Ya dispone de una") || message.contains("Customer has already this subscription")) {
                                                            isTokenRegistered = true;
                                                        }
                                                    }
                                                    // Error del servidor sin suscripción previa: no se recargan las suscripciones
                                                    if (!isTokenRegistered)
                                                        return;
                                                }
                                            }
                                            else isTokenRegistered = true;
                                        } catch (JSONException e) {
                                            // Parse or read failures also fall through to the
                                            // reload without marking the token sent.
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        if (isTokenRegistered) {
                                            // Once marked as sent, later registerPurchase calls
                                            // with the same token stop before any network call.
                                            PersistentData.setString(context, PURCHASE_TOKEN_SENT, token);
                                        }

                                        // The user's subscriptions are reloaded after a success,
                                        // an already-owned response, an error with an empty body,
                                        // or a read failure.
                                        UERegistroManager.getInstance().loadSubscriptions(context);
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // A connection failure leaves lastWebSync set, so the next
                                        // attempt waits five minutes.
                                        Toast.makeText(context, "error conexión", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<PurchasesTokensResponse> call, Throwable t) {
                                Log.d(TAG, "onFailure: ");
                            }
                        });
            }

            @Override
            public void onFailure(Call<PurchasesAuthResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: ");
            }
        });
    }

    /**
     * Splits a formatted price on whitespace. Parts that Utils.isNum accepts, directly or after
     * replacing the comma, become the number with a dot; other parts become the currency, with ISO
     * codes turned into symbols. For example, "4,99 EUR" gives the pair "4.99" and the locale's
     * symbol for EUR.
     */
    public static Pair<String, String> getPriceAndCurrency(String priceCurrency) {
        String numberOnly = "";
        String currOnly = "€";
        // When several parts qualify, the last numeric part and the last non-numeric part win.
        String[] parts = priceCurrency.split("\\s+");
        try {
            // Starts from the device locale's currency symbol, keeping "€" when the locale has no
            // currency.
            currOnly = java.util.Currency.getInstance(java.util.Locale.getDefault()).getSymbol();
        } catch (Exception e) {}
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (!Utils.isNum(part) && !Utils.isNum(part.replace(",", "."))) {
                    try {
                        java.util.Currency currency = java.util.Currency.getInstance(part);
                        if (currency != null && currency.getSymbol() != null)
                            part = currency.getSymbol();
                    } catch (IllegalArgumentException ex) {}
                    currOnly = part;
                }
                else numberOnly = part.replace(",", ".");
            }
        }
        return new Pair<>(numberOnly, currOnly);
    }

    /**
     * Returns the internal list itself, which is null before any inventory load.
     */
    public List<SkuItem> getItems() {
        return mSkuItems;
    }

    /**
     * Builds a Google billing client with pending purchases enabled; the caller must connect it
     * before using the query and purchase methods above.
     */
    public BillingClient newBilling(Context context, PurchasesUpdatedListener listener) {
        return BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Contract for screens that host the purchase flow: they expose the billing client and loaded
     * items and are told when a subscription completes.
     */
    public interface PurchaseListener {
        void onSubscriptionCompleted();
        BillingClient getBilling();
        List<SkuItem> getSkuItems();
    }
}
