// Stand-in for Huawei HMS Push (not served by any registry here): only the members this app calls.
// No push service exists here, so these callbacks are never invoked by a Huawei backend.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
