/*
 * Reads the "appConfig" JSON string from a remote-config client and caches two feature flags in
 * static fields for the getters. Until initConfig runs both getters return false, and a null or
 * unparseable string leaves the current values unchanged.
 */
package com.unity3d.player;

import com.blankj.utilcode.util.Utils;

import org.json.JSONObject;

import remoteconfig.RemoteConfigClient;

public class RemoteConfigUtils {
    private static boolean enableCompleteDialog;
    private static boolean enableNetworkCheck;

    public static void initConfig() {
        String appConfig =
            RemoteConfigClient.Companion.getOrCreate(Utils.getApp())
                              .getString("appConfig");
        if (appConfig == null) return;

        try {
            JSONObject jsonObject = new JSONObject(appConfig);
            // Keys missing from the JSON default to true for the network check and false for the
            // complete dialog.
            enableNetworkCheck = jsonObject.optBoolean("enable_network_check", true);
            enableCompleteDialog = jsonObject.optBoolean("enable_complete_dialog", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEnableCompleteDialog() {
        return enableCompleteDialog;
    }

    public static boolean isEnableNetworkCheck() {
        return enableNetworkCheck;
    }
}
