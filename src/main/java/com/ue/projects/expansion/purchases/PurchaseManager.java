/*
 * Keeps one shared MainPurchaseManager in the INSTANCE field and recreates it when it is absent or
 * its activeSubs is null. Every get call reloads the isPremium and isPremiumSwg flags from the
 * default shared preferences, so those flags follow the stored values, not in-memory changes.
 */
package com.ue.projects.expansion.purchases;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PurchaseManager extends MainPurchaseManager {

    public static void newInstance(Context context){
        INSTANCE = new PurchaseManager(context);
    }

    public static MainPurchaseManager get(Context context){
        if(INSTANCE == null || INSTANCE.activeSubs == null)
            newInstance(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        INSTANCE.isPremium = prefs.getBoolean("PREMIUM",false);
        INSTANCE.isPremiumSwg = prefs.getBoolean("PREMIUM_SWG",false);

        return (INSTANCE);
    }

    public PurchaseManager(Context context) {
        super(context);
    }
}
