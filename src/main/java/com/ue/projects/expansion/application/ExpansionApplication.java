package com.ue.projects.expansion.application;

import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.analitica.EXFirebaseTracker;
import com.ue.projects.expansion.configuracion.MainStaticReferences;
import com.ue.projects.expansion.connections.remote.GeoUtils;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.DidomiUtils;
import com.ue.projects.expansion.utils.MobileServicesUtils;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueanalitica.gfk.UEGfkManager;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;

/**
 * The app's Application: sets up the services every screen relies on and starts loading the master of
 * editions (the debug screen may point it at another URL). Consent is set up once the master is ready.
 */
public class ExpansionApplication extends UECoreApplication {

    public static ExpansionApplication getInstance() {
        return (ExpansionApplication) UECoreApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileServicesUtils.Companion.init(this);
        Utils.initAppTheme(this);
        PurchaseManager.newInstance(this);
        CompassTracker.Companion.initialize(this);
        UETrackingManager.getInstance().setFirebaseTracker(new EXFirebaseTracker(this, getPackageName(), null, null));

        String debugMaster = PreferenceManager.getDefaultSharedPreferences(this).getString("master_url_debug", "");
        setMasterUrl(TextUtils.isEmpty(debugMaster) ? MainStaticReferences.URL_EDICIONES : debugMaster);
        initMaster(this, Utils.getAppVersionCode(this), new UEMaster.MasterInterface() {
            @Override
            public void onMasterInitialized() {
                GeoUtils.INSTANCE.getGeoUserInfo(ExpansionApplication.this);
                DidomiUtils.Companion.init(ExpansionApplication.this, () -> UEGfkManager.Companion.getInstance().init(ExpansionApplication.this));
            }

            @Override
            public void onMasterError(String error) {
            }
        });
        StatsTracker.sendPrimeraEjecucion(this);
    }
}
