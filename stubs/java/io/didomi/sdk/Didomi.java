// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
// It is a real, local consent store: the app draws its own notice (DidomiFragment), so this class
// only keeps the state. The user's choice and the enabled/disabled purpose and vendor sets are kept
// in SharedPreferences across runs. Texts come from the app's master config, so getText answers
// null. The SDK's preferences screen is a plain dialog: agree to all or disagree to all.
package io.didomi.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Didomi {
    private static final String TAG = "Didomi";

    static final String PREFS_NAME = "didomi_consent_store";
    static final String KEY_CHOICE_MADE = "choice_made";
    static final String KEY_ENABLED_PURPOSES = "enabled_purposes";
    static final String KEY_DISABLED_PURPOSES = "disabled_purposes";
    static final String KEY_ENABLED_VENDORS = "enabled_vendors";
    static final String KEY_DISABLED_VENDORS = "disabled_vendors";

    /** The vendor ids the app checks (Comscore 77, Google 360, Facebook 361, Permutive 373, GfK 758). */
    static final Set<String> VENDORS = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList("77", "360", "361", "373", "758")));
    /** The one purpose id the app names (its notice links to the "cookies" purpose). */
    static final Set<String> PURPOSES = Collections.unmodifiableSet(
            new LinkedHashSet<>(Collections.singletonList("cookies")));

    private static Didomi instance;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> pendingReady = new ArrayList<>();
    private Handler mainHandler;
    private SharedPreferences prefs;
    private boolean initialized;
    private boolean ready;
    private boolean noticeHidden;

    private Didomi() {
    }

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /** Loads the stored choice; the SDK becomes ready on the main thread right after. A second call is ignored. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        synchronized (this) {
            if (initialized) {
                return;
            }
            initialized = true;
            prefs = application.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(this::becomeReady);
    }

    private void becomeReady() {
        List<Runnable> toRun;
        synchronized (this) {
            ready = true;
            toRun = new ArrayList<>(pendingReady);
            pendingReady.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    /** Runs the callback on the main thread once ready: now if already ready on the main thread, else posted or queued. */
    public void onReady(Runnable callback) {
        synchronized (this) {
            if (!ready) {
                pendingReady.add(callback);
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            mainHandler.post(callback);
        }
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    private synchronized boolean hasChoice() {
        return prefs != null && prefs.getBoolean(KEY_CHOICE_MADE, false);
    }

    /** True until the user has agreed or disagreed. */
    public boolean isConsentRequired() {
        return !hasChoice();
    }

    /** True until the user has agreed or disagreed. */
    public boolean shouldUserStatusBeCollected() {
        return !hasChoice();
    }

    /** The notice counts as shown from readiness until the user chooses or hideNotice is called. */
    public synchronized boolean isNoticeVisible() {
        return ready && !noticeHidden && !hasChoice();
    }

    public int getTotalVendorCount() {
        return VENDORS.size();
    }

    /** Texts come from the app's own config; the stand-in has none. */
    @Nullable
    public Map<String, String> getText(String key) {
        return null;
    }

    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        showPreferences(activity, null);
    }

    /** The preferences screen: a dialog to agree or disagree to all, with the SDK's events. */
    public void showPreferences(FragmentActivity activity, String view) throws DidomiNotReadyException {
        if (!isReady()) {
            throw new DidomiNotReadyException("Didomi is not ready");
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle("Preferencias de privacidad")
                .setMessage(hasChoice() ? (read(KEY_DISABLED_PURPOSES).isEmpty() ? "Has aceptado todos los fines." : "Has rechazado los fines.") : "Aún no has elegido.")
                .setPositiveButton("Aceptar todo", (d, w) -> {
                    setUserAgreeToAll();
                    for (EventListener l : listeners) l.preferencesClickAgreeToAll(new io.didomi.sdk.events.PreferencesClickAgreeToAllEvent());
                })
                .setNegativeButton("Rechazar todo", (d, w) -> {
                    setUserDisagreeToAll();
                    for (EventListener l : listeners) l.preferencesClickDisagreeToAll(new io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent());
                })
                .show();
    }

    public void setUserAgreeToAll() {
        storeChoice(PURPOSES, Collections.<String>emptySet(), VENDORS, Collections.<String>emptySet());
    }

    public void setUserDisagreeToAll() {
        storeChoice(Collections.<String>emptySet(), PURPOSES, Collections.<String>emptySet(), VENDORS);
    }

    private void storeChoice(Set<String> enabledPurposes, Set<String> disabledPurposes,
                             Set<String> enabledVendors, Set<String> disabledVendors) {
        boolean changed;
        synchronized (this) {
            if (prefs == null) {
                Log.w(TAG, "Consent not stored: Didomi is not initialized");
                return;
            }
            changed = !prefs.getBoolean(KEY_CHOICE_MADE, false)
                    || !read(KEY_ENABLED_PURPOSES).equals(enabledPurposes)
                    || !read(KEY_DISABLED_PURPOSES).equals(disabledPurposes)
                    || !read(KEY_ENABLED_VENDORS).equals(enabledVendors)
                    || !read(KEY_DISABLED_VENDORS).equals(disabledVendors);
            if (changed) {
                prefs.edit()
                        .putBoolean(KEY_CHOICE_MADE, true)
                        .putStringSet(KEY_ENABLED_PURPOSES, new HashSet<>(enabledPurposes))
                        .putStringSet(KEY_DISABLED_PURPOSES, new HashSet<>(disabledPurposes))
                        .putStringSet(KEY_ENABLED_VENDORS, new HashSet<>(enabledVendors))
                        .putStringSet(KEY_DISABLED_VENDORS, new HashSet<>(disabledVendors))
                        .apply();
            }
        }
        if (changed) {
            for (EventListener l : listeners) {
                l.consentChanged(new ConsentChangedEvent());
            }
        }
    }

    private Set<String> read(String key) {
        Set<String> stored = prefs == null ? null : prefs.getStringSet(key, null);
        return stored == null ? Collections.<String>emptySet() : new HashSet<>(stored);
    }

    public void hideNotice() {
        synchronized (this) {
            noticeHidden = true;
        }
        for (EventListener l : listeners) {
            l.hideNotice(new HideNoticeEvent());
        }
    }

    public void addEventListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** The stored choice; all sets are empty while no choice has been made. */
    public synchronized UserStatus getUserStatus() {
        return new UserStatus(read(KEY_ENABLED_PURPOSES), read(KEY_DISABLED_PURPOSES),
                read(KEY_ENABLED_VENDORS), read(KEY_DISABLED_VENDORS));
    }
}
