package com.ue.projects.framework.uecoreeditorial.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the app's Application. It loads the master ({@link #initMaster}) from the URL the app
 * sets with {@link #setMasterUrl} (falling back to the last cached master when the download
 * fails), keeps the CMS parser rules ({@link #setParseJsonRules}/{@link #getNoticeJsonRules}) and
 * the install facts: unique id, first opening, app update.
 */
public class UECoreApplication extends Application {

    private static final String TAG = "UECoreApplication";
    private static final String PREF_RULES = "ue_parse_json_rules";
    private static final String PREF_RULES_ATOMOS = "ue_parse_json_rules_atomos";
    private static final String PREF_UUID = "ue_unique_uuid";
    private static final String PREF_FIRST_OPEN = "ue_fecha_primera_apertura";
    private static final String PREF_VERSION_CODE = "ue_last_version_code";

    private static UECoreApplication sInstance;

    private String mMasterUrl;
    private boolean mLoadingMaster = false;
    private final List<UEMaster.MasterInterface> mMasterListeners = new ArrayList<>();
    private Boolean mAppJustUpdated;

    public static UECoreApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        if (!PersistentData.Companion.containsKey(this, PREF_FIRST_OPEN)) {
            PersistentData.Companion.setLong(this, PREF_FIRST_OPEN, System.currentTimeMillis());
        }
        checkAppVersion(getInstalledVersionCode());
    }

    /** URL of the master JSON; the app sets it before the first {@link #initMaster}. */
    public void setMasterUrl(String masterUrl) {
        mMasterUrl = masterUrl;
    }

    public String getMasterUrl() {
        return mMasterUrl;
    }

    /**
     * Downloads the master and makes it current, then calls {@code listener} on the main thread.
     * When the download or its parse fails, the last cached master is used instead; only with no
     * cached master does the listener get onMasterError. Calls made while a download is running
     * wait for that download.
     */
    public void initMaster(Context context, int versionCode, UEMaster.MasterInterface listener) {
        checkAppVersion(versionCode);
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (mMasterListeners) {
            if (listener != null) mMasterListeners.add(listener);
            if (mLoadingMaster) return;
            mLoadingMaster = true;
        }
        if (TextUtils.isEmpty(mMasterUrl)) {
            onMasterDownloadFailed(appContext, "No master URL");
            return;
        }
        VolleyConnection.Companion.getInstance(appContext).createGetRequest(mMasterUrl, true, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                if (UEMaster.initMaster(appContext, response)) {
                    deliverMaster(null);
                } else {
                    onMasterDownloadFailed(appContext, "Invalid master");
                }
            }

            @Override
            public void onError(VolleyError error) {
                onMasterDownloadFailed(appContext, "Master not loaded: " + error);
            }
        });
    }

    private void onMasterDownloadFailed(Context context, String message) {
        Log.w(TAG, message);
        String cached = PersistentData.Companion.getString(context, UEMaster.PREF_MASTER_JSON);
        if (UEMaster.initMaster(context, cached)) {
            deliverMaster(null);
        } else {
            deliverMaster(message);
        }
    }

    private void deliverMaster(String error) {
        List<UEMaster.MasterInterface> listeners;
        synchronized (mMasterListeners) {
            listeners = new ArrayList<>(mMasterListeners);
            mMasterListeners.clear();
            mLoadingMaster = false;
        }
        for (UEMaster.MasterInterface listener : listeners) {
            if (error == null) {
                listener.onMasterInitialized();
            } else {
                listener.onMasterError(error);
            }
        }
    }

    /** Keeps the CMS parser rules (standard or "atomos") for the article parsers. */
    public void setParseJsonRules(Context context, String rules, boolean atomos) {
        PersistentData.Companion.setString(context, atomos ? PREF_RULES_ATOMOS : PREF_RULES, rules);
    }

    /** The rules kept by {@link #setParseJsonRules}; empty string when none were loaded yet. */
    public String getNoticeJsonRules(Context context, boolean atomos) {
        String rules = PersistentData.Companion.getString(context != null ? context : this,
                atomos ? PREF_RULES_ATOMOS : PREF_RULES);
        return rules != null ? rules : "";
    }

    /** Random id of this installation, made on first use and kept. */
    public String getUniqueUUID() {
        String uuid = PersistentData.Companion.getString(this, PREF_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PersistentData.Companion.setString(this, PREF_UUID, uuid);
        }
        return uuid;
    }

    /** md5 of the device's ANDROID_ID, or "" when the device gives none. */
    @SuppressLint("HardwareIds")
    public String getDeviceIdHash() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "" : md5(androidId);
    }

    /** Consent given to a vendor of the consent tool, as stored under "VendorConsent<id>". */
    public boolean isConsent(String vendorId) {
        return "1".equals(PersistentData.Companion.getString(this, "VendorConsent" + vendorId));
    }

    /** True in the first run after the app's version changed (false on a fresh install). */
    public boolean isAppJustUpdated() {
        return mAppJustUpdated != null && mAppJustUpdated;
    }

    /** Time (ms) of the first opening of the app on this device. */
    public long getFechaPrimeraApertura(Context context) {
        return PersistentData.Companion.getLong(context != null ? context : this, PREF_FIRST_OPEN, 0L);
    }

    private void checkAppVersion(int versionCode) {
        if (mAppJustUpdated != null || versionCode <= 0) return;
        int lastVersion = PersistentData.Companion.getInt(this, PREF_VERSION_CODE, 0);
        mAppJustUpdated = lastVersion != 0 && lastVersion != versionCode;
        PersistentData.Companion.setInt(this, PREF_VERSION_CODE, versionCode);
    }

    private int getInstalledVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
