/*
 * Singleton that keeps one ad adapter per placement scene and relays ad results to callers and to
 * Unity. The SDK init listener turns log steps into analytics events and, on step 9, enables and
 * runs loadAd, which creates or reloads adapters for six scenes but not the banner scene. showAd
 * stores one pending Callback, which the shared listener mOnAdapterClose answers on a close
 * report. Its onLoad hook tells Unity's AdController when the boost or store ad is ready.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;

import adadapter.AdAdapter;
import ads.core.AdListener;
import ads.core.AdSdk;
import ads.core.BaseAd;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdUtils {
    public static final String SCENE_SPLASH = "splash";
    public static final String SCENE_LEVEL = "level";
    public static final String SCENE_RESUME_FROM_BACKGROUND = "resume_from_background";
    public static final String SCENE_BOOST = "boost";
    public static final String SCENE_STORE = "store";
    public static final String SCENE_REFRESH = "refresh";
    public static final String SCENE_BANNER = "bottom_banner";
    /**
     * Set only by the SDK init listener; until then loadAd returns at once, so no adapters can be
     * created early.
     */
    private boolean initSdkSuccess = false;
    /**
     * Keyed by scene string; isReady and showAd treat a scene with no entry as unavailable.
     */
    private final Map<String, AdAdapter> mLAdMultipleAdapters = new HashMap<>();
    /**
     * Single pending result slot shared by all scenes: a later showAd with a non-null callback
     * replaces an earlier one before it is answered.
     */
    private Callback mCallback;

    public void initAdASdk(Application application) {
        AdSdk adSdk = AdSdk.getInstance();
        adSdk.attach(application);
        // The config URL comes from the ads.config.url system property or its default; the debug
        // flag follows whether the app build is debuggable.
        adSdk.init(System.getProperty("ads.config.url", "https://ads-config.example/"), "YOUR_APP_KEY", (step, logParam, ad)  -> {
                    LogUtils.i("xha111", "step: "+step+",logParam: "+logParam+",ad: "+ad);
                        switch (step) {
                            case BaseAd.LogEvent.EVENT_AD_REQUEST_TO_SHOW:
                                EventUtils.logEvent("adRequest", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_SDK_REQUEST:
                                EventUtils.logEvent("adLoad", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_SDK_LOADED:
                                EventUtils.logEvent("adFill", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_SDK_FAILED:
                                EventUtils.logEvent("adLoadFailed", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_AD_DISPLAYED:
                                EventUtils.logEvent("adShow", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_AD_FAILED_TO_SHOW:
                                EventUtils.logEvent("adShowFailed", logParam, ad);
                                break;
                            case BaseAd.LogEvent.EVENT_AD_IMPRESSION:
                                EventUtils.logEvent("adRevenue", logParam, ad);
                                break;
                            case 9:
                                // SDK initialised: start loading the scene adapters
                                initSdkSuccess = true;
                                loadAd();
                                break;
                            default:
                                break;
                        }
                    },AppUtils.isAppDebug())
                .withRemoteConfig(R.xml.remote_config_defaults, new ArrayList<String>(){{
                    add("adConfig");
                    add("appConfig");
                }},"adConfig");
    }



    public boolean isReady(String scene) {
        AdAdapter adapter = mLAdMultipleAdapters.get(scene);
        return adapter != null && adapter.isReady();
    }

    public void loadAd() {
        if (!initSdkSuccess) {
            return;
        }
        // New adapters get whichever activity is on top now; later calls reload existing adapters,
        // which keep the activity they were created with.
        final Activity ma = ActivityUtils.getTopActivity();
        if (ma == null) {
            return;
        }
        final String[] scenes = {SCENE_SPLASH, SCENE_LEVEL, SCENE_RESUME_FROM_BACKGROUND, SCENE_BOOST, SCENE_STORE, SCENE_REFRESH};
        for (String scene : scenes) {
            AdAdapter adapter = mLAdMultipleAdapters.get(scene);
            if (adapter != null) {
                adapter.load(true);
            } else {
                adapter = new AdAdapter(ma, scene, mOnAdapterClose);
                adapter.load(true);
                mLAdMultipleAdapters.put(scene, adapter);
            }
        }
    }
    /**
     * Does not check isReady before showing; with no adapter for the scene the callback gets false
     * at once. A null callback leaves any earlier pending callback in place.
     */
    public void showAd(String scene, Callback callback) {
        AdAdapter adapter = mLAdMultipleAdapters.get(scene);
        if (adapter != null) {
            if (callback != null) {
                mCallback = callback;
            }
            adapter.show(true);
        } else {
            if (callback != null) {
                callback.callback(false);
            }
        }
    }

    AdListener<AdAdapter> mOnAdapterClose = new AdListener<AdAdapter>() {
        @Override
        public void onClose(AdAdapter ad, int type) {
            super.onClose(ad, type);
            if (mCallback == null) return;
            switch (ad.getScene()) {
                case SCENE_SPLASH:
                case SCENE_LEVEL:
                case SCENE_REFRESH:
                    // AD_DISPLAYED is an intermediate report, so the callback waits for a later
                    // close type; only AD_HIDDEN counts as success here.
                    if (type != BaseAd.AD_DISPLAYED) {
                        mCallback.callback(type == BaseAd.AD_HIDDEN);
                        mCallback = null;
                    }
                    break;
                case SCENE_BOOST:
                case SCENE_STORE:
                    if (type != BaseAd.AD_DISPLAYED) {
                        // Boost and store also accept type 7 as success, besides AD_HIDDEN.
                        mCallback.callback(type == BaseAd.AD_HIDDEN || type == 7);
                        mCallback = null;
                    }
                    break;
                // resume_from_background lands here, so a callback passed with that scene stays
                // pending in mCallback.
                default:
                    break;
            }
        }

        @Override
        public void onLoad(AdAdapter ad, int state) {
            super.onLoad(ad, state);
            if (state == BaseAd.AD_LOADED) {
                // Any scene's load can trigger this, and at most one message is sent per load: if
                // both boost and store are ready, only boost is reported.
                if (isReady(SCENE_BOOST)) {
                    UnityPlayer.UnitySendMessage("AdController", "onAdReady", SCENE_BOOST);
                } else if (isReady(SCENE_STORE)) {
                    UnityPlayer.UnitySendMessage("AdController", "onAdReady", SCENE_STORE);
                }
            }
        }
    };

    public static AdUtils getInstance() {
        return InstanceHelper.getInstance();
    }

    /**
     * Its static field creates the single instance when this holder class is first initialised.
     */
    public static class InstanceHelper {
        private final static AdUtils instance = new AdUtils();

        static AdUtils getInstance() {
            return instance;
        }
    }

    private AdUtils() {

    }
}
