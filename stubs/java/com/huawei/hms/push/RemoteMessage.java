// Stand-in for Huawei HMS Push (not served by any registry here): only the members this app calls.
package com.huawei.hms.push;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** data: the message's data payload; notificationBody: null when there is no notification part. */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    /** The data payload as a JSON object string. */
    public String getData() {
        return new JSONObject(data).toString();
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
