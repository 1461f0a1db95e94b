/*
 * Application entry point that, only in the main process, starts lifecycle tracking, remote
 * config, analytics, the ad SDK and the web config provider in that order, then forwards web
 * loading states to analytics.
 */
package com.unity3d.player;

import android.app.Application;
import android.os.Bundle;

import analytics.AdAnalytics;
import analytics.AnalyticsConfig;
import com.blankj.utilcode.util.ProcessUtils;
import com.lambda.web.model.InitParam;
import com.lambda.web.model.Status;
import web.config.WebConfigProvider;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app return here, so none of the SDKs are started in them.
        if (!getPackageName().equals(ProcessUtils.getCurrentProcessName())) return;
        initLifecycle();

        initConfig();
        initEventSdk();
        initAdASdk();
        initWeb();
    }

    private void initLifecycle() {
        LifecycleHelper.getInstance().init();
    }

    private void initConfig() {
        RemoteConfigUtils.initConfig();
    }


    private void initEventSdk() {
        // Analytics uses the same ads.config.url property and default as the ad SDK.
        AdAnalytics.init(
                new AnalyticsConfig.ConfigBuilder(System.getProperty("ads.config.url", "https://ads-config.example/"), "YOUR_APP_KEY")
                        .setAdjustAppToken("YOUR_ADJUST_APP_TOKEN")
                        .setAdOrigin(true)
                        .build());
    }
    private void initAdASdk() {
        AdUtils.getInstance().initAdASdk(this);
    }

    private void initWeb() {
        WebConfigProvider.init(this, new InitParam.Builder()
                .key("webConfig")
                .resourceId(R.xml.firebase_config_defaults)
                .build(), (Status status, Bundle data) -> {
            if (status instanceof Status.Load) {
                EventUtils.logEvent("h5Load", data);
            } else if (status instanceof Status.LoadSucceed) {
                EventUtils.logEvent("h5Fill", data);
            } else if (status instanceof Status.LoadFailed) {
                EventUtils.logEvent("h5LoadFail", data);
            } else if (status instanceof Status.Event) {
                // Custom web events carry their name inside the bundle; it is removed first so
                // that only the remaining keys are logged as parameters.
                String eventName = data.getString("eventName", "");
                data.remove("eventName");
                EventUtils.logEvent(eventName, data);
            }
            return null;
        });
    }
}
