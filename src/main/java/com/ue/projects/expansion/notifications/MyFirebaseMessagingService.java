/*
 * Handles Firebase push messages and token changes. A new token goes to FCMServer as a register or
 * an update, depending on whether PrivateServer already holds an id. A data message is turned into
 * a DatosAdjuntosNotification, shown through NewLocalNotification, and its id is recorded in
 * NotificacionesCache.
 */
package com.ue.projects.expansion.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ue.projects.expansion.R;

import java.util.concurrent.atomic.AtomicInteger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "UE";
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
        Log.e("NEW_TOKEN", "New token received");
        final String oldToken = PrivateServer.getRegistrationId(getApplicationContext());
        // With no stored id the token is registered fresh. Otherwise the update carries both
        // tokens so the server can replace the old one.
        if (TextUtils.isEmpty(oldToken)){
            FCMServer.fcmRegister(getApplicationContext(), token);
        } else {
            FCMServer.fcmUpdate(getApplicationContext(), token, oldToken);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if the message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The counter gives a fallback id that starts at 1. It is replaced only by an
            // all-digit payload id.
            String notId = String.valueOf(getID());
            String idNotificacion = remoteMessage.getData().get(NOTIFICATION_ID);
            if (idNotificacion != null && !TextUtils.isEmpty(idNotificacion) && TextUtils.isDigitsOnly(idNotificacion)) {
                notId = idNotificacion;
            }
            // Text is taken from the data field, then the notification body, then the app name.
            String body = !TextUtils.isEmpty(remoteMessage.getData().get(NOTIFICATION_MESSAGE)) ? remoteMessage.getData().get(NOTIFICATION_MESSAGE)
                    : ((remoteMessage.getNotification() != null) ? remoteMessage.getNotification().getBody()
                    : getString(R.string.app_name));
            String url =  remoteMessage.getData().get(NOTIFICATION_URL);
            String urlImage = remoteMessage.getData().get(NOTIFICATION_IMAGE);
            if (!TextUtils.isEmpty(url) && !(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            DatosAdjuntosNotification datos = new DatosAdjuntosNotification(notId, body, url, urlImage);

            // Every shown id is stored, including counter ids. Unlike the Huawei service, no check
            // for an existing id is made before showing.
            NotificacionesCache.getInstance().putIdNotification(getApplicationContext(), notId);
            NewLocalNotification.notify(getApplicationContext(), datos);

        }

        // Check if the message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
