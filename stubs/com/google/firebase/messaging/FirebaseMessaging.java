// Stand-in for the push-messaging service: keeps the subscribed topics in memory.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Only records the topic; Firebase's version returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) { topics.add(topic); }

    public synchronized void unsubscribeFromTopic(String topic) { topics.remove(topic); }

    public synchronized Set<String> getTopics() { return new LinkedHashSet<>(topics); }
}
