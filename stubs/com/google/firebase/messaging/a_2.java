// Stand-in for Firebase messaging's FirebaseMessaging: topic subscriptions, kept in memory.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private static final a_2 instance = new a_2();
    public final Set<String> topics = new LinkedHashSet<String>();

    public static a_2 a() {
        return instance;
    }

    /** subscribeToTopic */
    public void a(String topic) {
        topics.add(topic);
    }

    /** unsubscribeFromTopic */
    public void b(String topic) {
        topics.remove(topic);
    }
}
