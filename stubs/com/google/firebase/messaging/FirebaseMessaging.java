// Stand-in for Firebase messaging's FirebaseMessaging: topic subscriptions, kept in memory.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Topics only go into this in-memory set in this stub, unlike Firebase, whose subscribeToTopic
 * registers the topic with its servers and returns a Task.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<String>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
