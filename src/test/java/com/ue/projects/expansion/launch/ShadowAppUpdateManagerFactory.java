package com.ue.projects.expansion.launch;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's store as the in-app update library sees it, as the host stands in for the phone (robolectric.properties
 * registers it): the library's own FakeAppUpdateManager, one for the phone. The library's real manager binds the store's
 * update service, which no package of this machine has ("API not available"). The store has no update until the host
 * publishes one (command `update`); a flexible flow the app starts is accepted and downloaded, as the store would.
 */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    static FakeAppUpdateManager store;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return store(context);
    }

    static FakeAppUpdateManager store(Context context) {
        if (store == null) store = new FakeAppUpdateManager(context.getApplicationContext()) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
                boolean started = super.startUpdateFlowForResult(info, type, activity, requestCode);
                if (started && type == AppUpdateType.FLEXIBLE) {
                    userAcceptsUpdate();
                    downloadStarts();
                    downloadCompletes();
                }
                return started;
            }
        };
        return store;
    }
}
