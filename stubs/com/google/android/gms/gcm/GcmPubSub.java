// Stand-in for Google Cloud Messaging's topic subscriptions (play-services-gcm is not served): kept in this
// process, per registration token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {
    private static GcmPubSub instance;

    private final Map<String, Set<String>> topicsByToken = new HashMap<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        check(registrationToken, topic);
        Set<String> topics = topicsByToken.get(registrationToken);
        if (topics == null) {
            topics = new HashSet<>();
            topicsByToken.put(registrationToken, topics);
        }
        topics.add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        check(registrationToken, topic);
        Set<String> topics = topicsByToken.get(registrationToken);
        if (topics != null) {
            topics.remove(topic);
        }
    }

    /** The topics a registration token is subscribed to. */
    public synchronized Set<String> getTopics(String registrationToken) {
        Set<String> topics = topicsByToken.get(registrationToken);
        return topics == null ? new HashSet<String>() : new HashSet<>(topics);
    }

    private static void check(String registrationToken, String topic) {
        if (TextUtils.isEmpty(registrationToken)) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
