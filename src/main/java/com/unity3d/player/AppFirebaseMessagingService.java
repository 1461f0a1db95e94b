/*
 * Firebase messaging service that only logs incoming messages and new tokens, plus a helper that
 * subscribes the install to one of ten topics.
 */
package com.unity3d.player;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.blankj.utilcode.util.LogUtils;

public class AppFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        LogUtils.i("xha111","onMessageReceived");
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogUtils.i("xha111","onNewToken token: " + token);
    }

    /**
     * Set from the subscription task's result, so later calls are skipped only after a success;
     * calls made while a task is still pending subscribe again.
     */
    private static boolean isSuccessful = false;
    public static void subscribeToTopic(Context context) {
        if (isSuccessful) return;
        long index = 0L;
        try {
            // The last decimal digit of the first install time picks the topic, e.g. 123457 % 10 =
            // 7 gives all7; if the lookup throws, index stays 0 and the topic is all0.
            index = context.getPackageManager().getPackageInfo(context.getPackageName(),0).firstInstallTime % 10;
        } catch (Exception ignore) {
        }
        LogUtils.i("xha111", "subscribeToTopic index: " + index);
        FirebaseMessaging.getInstance().subscribeToTopic("all" + index)
                .addOnCompleteListener(task -> isSuccessful = task.isSuccessful());
    }
}
