/*
 * Stand-in for the app store's billing service, the one Google Play billing 5.1.0 binds
 * (action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending): the
 * billing library talks to it through its service interface. There is no store here: it lists the
 * products of stubs/store/products.json (names and prices, in the store's product-details format),
 * owns nothing, and answers every purchase "user cancelled" (nothing is ever paid).
 *
 * The start host binds the one in "current" for the billing client (as the phone's store app would answer). The
 * products file is found through the system property stubs.dir, else the first stubs/ above the
 * working directory.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Binder implements zze {

    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4;

    /** The store the start host binds; a test may bind another in its place. */
    public static InAppBillingService current = new InAppBillingService();

    public InAppBillingService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** A purchase of the product: the user cancels it. */
    protected Bundle buy(String packageName, String productId) {
        return response(USER_CANCELED, "The user cancelled the purchase.");
    }

    /** What the store holds as bought: nothing. */
    protected Bundle owned(String type) {
        Bundle b = response(OK, "");
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    /** The details of the asked products that the store lists (DETAILS_LIST, one JSON text each). */
    protected Bundle details(Bundle asked) {
        ArrayList<String> ids = asked != null ? asked.getStringArrayList("ITEM_ID_LIST") : null;
        ArrayList<String> found = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(productsFile()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (ids != null && ids.contains(p.optString("productId"))) found.add(p.toString());
            }
        } catch (Exception e) {
            return response(ITEM_UNAVAILABLE, "No products: " + e);
        }
        Bundle b = response(OK, "");
        b.putStringArrayList("DETAILS_LIST", found);
        return b;
    }

    protected static Bundle response(int code, String message) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        b.putString("DEBUG_MESSAGE", message);
        return b;
    }

    private static Path productsFile() throws IOException {
        String dir = System.getProperty("stubs.dir");
        if (dir != null) return Paths.get(dir, "store", "products.json");
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path f = p.resolve("stubs/store/products.json");
            if (Files.isRegularFile(f)) return f;
        }
        throw new IOException("no stubs/store/products.json");
    }

    // ---- the service interface the billing library calls (names as the library has them) ----

    @Override public int zza(int api, String pkg, String purchaseToken) { return ITEM_UNAVAILABLE; } // consume
    @Override public int zzr(int api, String pkg, String type) { return OK; } // billing supported
    @Override public int zzc(int api, String pkg, String type, Bundle extras) { return OK; } // billing supported (extra params)
    @Override public Bundle zzd(int api, String pkg, String purchaseToken, Bundle extras) { return response(ITEM_UNAVAILABLE, "Not owned."); } // acknowledge
    @Override public Bundle zze(int api, String pkg, String purchaseToken, Bundle extras) { return response(ITEM_UNAVAILABLE, "Not owned."); } // consume (extra params)
    @Override public Bundle zzf(int api, String pkg, String productId, String type, String payload) { return buy(pkg, productId); } // buy intent
    @Override public Bundle zzg(int api, String pkg, String productId, String type, String payload, Bundle extras) { return buy(pkg, productId); } // buy intent (extra params)
    @Override public Bundle zzh(int api, String pkg, String type, String continuation, Bundle extras) { return owned(type); } // purchase history
    @Override public Bundle zzi(int api, String pkg, String type, String continuation) { return owned(type); } // purchases
    @Override public Bundle zzj(int api, String pkg, String type, String continuation, Bundle extras) { return owned(type); } // purchases (extra params)
    @Override public Bundle zzk(int api, String pkg, String type, Bundle asked) { return details(asked); } // product details
    @Override public Bundle zzl(int api, String pkg, String type, Bundle asked, Bundle extras) { return details(asked); } // product details (extra params)
    @Override public Bundle zzm(int api, String pkg, String productId, String type, Bundle extras) { return response(ITEM_UNAVAILABLE, "No price change."); } // price change
    @Override public void zzn(int api, String pkg, Bundle extras, zzg callback) { } // in-app messages: none
}
