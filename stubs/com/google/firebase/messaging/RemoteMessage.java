// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage
// (firebase-messaging), which can't be had here. A test makes one with
// new RemoteMessage.Builder(to).addData(key, value).build(); such a message, as with the
// library's own builder, carries data and no notification (getNotification() returns null).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    /** The message's data payload; empty when it has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The message's notification payload, or null when it has none. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String color;

        private Notification(String title, String body, String icon, String color) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }
    }

    public static final class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data, null);
        }
    }
}
