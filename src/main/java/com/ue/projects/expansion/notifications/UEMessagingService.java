/*
 * Receives push tokens and data messages from Firebase Cloud Messaging. onNewToken passes a new
 * token to FCMServer, registering when PrivateServer has no stored id and updating otherwise.
 * onMessageReceived turns a data payload into a DatosAdjuntosNotification with an id, text, url
 * and image, records the id in NotificacionesCache and shows it through NewLocalNotification.
 */
package com.ue.projects.expansion.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ue.projects.expansion.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UEMessagingService extends FirebaseMessagingService {
    private static final String TAG = "UE";
    public static final String NOTIFICATION_ID = "idNotificacionPush";
    public static final String NOTIFICATION_URL = "u";
    public static final String NOTIFICATION_IMAGE = "i";
    public static final String NOTIFICATION_MESSAGE = "mensaje";

    public UEMessagingService() {
        super();
    }

    /**
     * Fallback ids for messages without a numeric idNotificacionPush. The counter starts at 0, so
     * the first id is 1, and it lives only in memory, so it restarts whenever the process is
     * recreated.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    public static int getID() {
        return idCounter.incrementAndGet();
    }

    @Override
    public void onNewToken( String token) {
        super.onNewToken(token);

        Log.e("NEW_TOKEN", token);

        final String registeredId = PrivateServer.getRegistrationId(getApplicationContext());
        String msg = "Device registered on FCM, registration id=" + token;

        // A null or empty stored id means no earlier registration; otherwise fcmUpdate gets both
        // the new token and the stored one.
        if (TextUtils.isEmpty(registeredId))
            FCMServer.fcmRegister(getApplicationContext(), token);
        else
            FCMServer.fcmUpdate(getApplicationContext(), token, registeredId);



    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a data payload create no local notification; for them only the
        // notification body is logged below.
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            //{mensaje=pepe, u=play.google.en, idNotificacionPush=0009}

            String id;
            Map<String, String> res = remoteMessage.getData();

            id = String.valueOf(getID());

            String strIdMessage = res.get(NOTIFICATION_ID);

            // A server id is used only when it is all digits, and it stays a string, so 0009 keeps
            // its leading zeros; otherwise the counter value is used.
            if (strIdMessage != null && !TextUtils.isEmpty(strIdMessage) && TextUtils.isDigitsOnly(strIdMessage)) {
                id = strIdMessage;
            }


            String text;

            // The text falls back from the data mensaje to the notification body, then to the app
            // name.
            if (!TextUtils.isEmpty(res.get(NOTIFICATION_MESSAGE))) {
                text = res.get(NOTIFICATION_MESSAGE);
            } else {

                if (remoteMessage.getNotification() != null){
                    text = remoteMessage.getNotification().getBody();
                }else {
                    text = getString(R.string.app_name);
                }

            }

            String url = res.get(NOTIFICATION_URL); // debe tener http:// o https://
            String image = res.get(NOTIFICATION_IMAGE);


            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            DatosAdjuntosNotification notificationData = new DatosAdjuntosNotification(id, text, url, image);

            NotificacionesCache.getInstance().putIdNotification(getApplicationContext(), id);

            NewLocalNotification.notify(getApplicationContext(), notificationData);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


}
