/*
 * Receives Huawei push messages and token changes. A new token is sent to FCMServer as a first
 * registration when PrivateServer holds no stored id, or as an update that also carries the old
 * id. A data message gets an id, a body, a link and an image URL, which are passed to
 * NewLocalNotification. Ids already present in NotificacionesCache are dropped, so a repeated push
 * isn't shown twice.
 */
package com.ue.projects.expansion.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.GeneralAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class HuaweiPushService extends HmsMessageService {

    private static final String TAG = "HuaweiPushService";
    /**
     * Shared by all instances in the process and separate from the Firebase service's counter. It
     * starts at 0, so the first getID returns 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public static final String NOTIFICATION_ID = "idNotificacionPush";
    public static final String NOTIFICATION_MESSAGE = "mensaje";
    public static final String NOTIFICATION_URL = "u";
    public static final String NOTIFICATION_IMAGE = "i";

    public static int getID() {
        return idCounter.incrementAndGet();
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "New Token HMS received");
        // An empty stored id means the device was never registered, so it takes the register path
        // instead of the update path.
        final String oldToken = PrivateServer.getRegistrationId(getApplicationContext());
        if (TextUtils.isEmpty(oldToken)){
            // The server call is made inside the task's doInBackground, and onFinish needs nothing
            // back.
            new GeneralAsyncTask<Void>(new GeneralAsyncTask.OnParseTaskListener<Void>() {
                    @Override
                    public Void doInBackground(String... params) {
                        FCMServer.fcmRegister(getApplicationContext(), token);
                        return null;
                    }

                    @Override
                    public void onFinish(Void result) {

                    }
                }).execute();

        } else {
            new GeneralAsyncTask<Void>(new GeneralAsyncTask.OnParseTaskListener<Void>() {
                @Override
                public Void doInBackground(String... params) {
                    FCMServer.fcmUpdate(getApplicationContext(), token, oldToken);
                    return null;
                }

                @Override
                public void onFinish(Void result) {

                }
            }).execute();

        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.d(TAG,"Notification Huawei Messaging error: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if the message contains a data payload.
        if (remoteMessage.getDataOfMap().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The counter advances on every data message, even when the payload's own id is used
            // instead.
            String notId = String.valueOf(getID());
            String idNotificacion = remoteMessage.getDataOfMap().get(NOTIFICATION_ID);
            // Only an all-digit id is trusted: 12345 becomes the notification id, while abc or an
            // empty value keeps the counter value.
            if (idNotificacion != null && !TextUtils.isEmpty(idNotificacion) && TextUtils.isDigitsOnly(idNotificacion)) {
                if (NotificacionesCache.getInstance().containIdNotificacion(getApplicationContext(),
                        idNotificacion)) {
                    // An id already in the cache is dropped here, before anything is shown.
                    return;
                } else {
                    NotificacionesCache.getInstance().putIdNotification(getApplicationContext(), idNotificacion);
                    notId = idNotificacion;
                }
            }
            // The body comes from the data field first, then from the notification payload, then
            // the app name. So a message with neither still shows some text.
            String body = !TextUtils.isEmpty(remoteMessage.getDataOfMap().get(NOTIFICATION_MESSAGE)) ? remoteMessage.getDataOfMap().get(NOTIFICATION_MESSAGE)
                    : ((remoteMessage.getNotification() != null) ? remoteMessage.getNotification().getBody()
                    : getString(R.string.app_name));
            String url =  remoteMessage.getDataOfMap().get(NOTIFICATION_URL);
            String urlImage = remoteMessage.getDataOfMap().get(NOTIFICATION_IMAGE);
            if (!TextUtils.isEmpty(url) && !(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            DatosAdjuntosNotification datos = new DatosAdjuntosNotification(notId, body, url, urlImage);

            NewLocalNotification.notify(getApplicationContext(), datos);

        }

        // Check if the message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
