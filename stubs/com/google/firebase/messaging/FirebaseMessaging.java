// Stand-in for Firebase Messaging: topic subscriptions, printed and completed on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) sInstance = new FirebaseMessaging();
        return sInstance;
    }

    /** A topic name outside [a-zA-Z0-9-_.~%]{1,900} is refused, as Firebase documents. */
    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            // A "/topics/" prefix is refused here for its slash; the SDK strips that prefix and
            // subscribes.
            if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]{1,900}")) {
                System.out.println("FirebaseMessaging subscribeToTopic " + topic + " refused");
                source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            } else {
                System.out.println("FirebaseMessaging subscribeToTopic " + topic + " subscribed");
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
