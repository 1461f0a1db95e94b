// Stand-in for Firebase Messaging: one received message.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * No getData here, unlike the SDK.
 */
public class RemoteMessage {
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
