/*
 * Routes analytics events either to the debug log or to AdAnalytics, and expands ad lifecycle
 * records into analytics events. An ad event's LogParam is flattened into a Bundle with fixed keys
 * and sent under the caller's event name. For "adRevenue" the revenue data is also forwarded to
 * AdAnalytics. For "adShow" and "adShowFailed" a second, per-scene event follows it. The static
 * level field is state shared across calls: whatever it holds when a per-scene event is built is
 * the level that gets recorded.
 */
package com.unity3d.player;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import ads.core.BaseAd;
import analytics.AdAnalytics;

import java.util.Objects;

/**
 * Xử lý log event
 */
public class EventUtils {

    /**
     * Bundle keys and string values; the per-scene ad events below use LEVEL, STATUS and
     * ENABLE_COMPLETE_DIALOG, with STATUS_SUCCESS on a successful show.
     */
    public static final String EVENT_PARAM_TYPE = "type";
    public static final String EVENT_PARAM_TYPE_UNLOCK = "unlock"; // mở khóa
    public static final String EVENT_PARAM_TYPE_TIMER = "timer";
    public static final String EVENT_PARAM_LEVEL = "level";
    public static final String EVENT_PARAM_SCORE = "score";
    public static final String EVENT_PARAM_STATUS = "status";
    public static final String EVENT_PARAM_RESULT = "result";
    public static final String EVENT_PARAM_CAT = "cat";
    public static final String EVENT_PARAM_CAT_REWARD = "reward";
    public static final String EVENT_PARAM_STATUS_SUCCESS = "success";

    public static final String EVENT_PARAM_ENABLE_COMPLETE_DIALOG = "enable_complete_dialog";

    /**
     * RATE and CONNECT are both 1, and RETRY and CLOSE are both 0, so a code only has meaning next
     * to the event name it is sent with.
     */
    public static final int EVENT_PARAM_TYPE_RATE = 1;
    public static final int EVENT_PARAM_TYPE_CONNECT = 1; // kết nối
    public static final int EVENT_PARAM_TYPE_RETRY = 0;
    public static final int EVENT_PARAM_TYPE_CLOSE = 0;

    public static final String EVENT_PARAM_RESULT_SCREEN_LOCKED = "screen_locked";
    public static final String EVENT_PARAM_RESULT_NOT_READY = "not_ready";
    public static final String EVENT_PARAM_RESULT_SUCCESS = "success";
    public static final String EVENT_PARAM_RESULT_SHOW_INTERVAL_IN_SEC = "show_interval_in_sec";
    public static final String EVENT_PARAM_RESULT_CLICK_INTERVAL_IN_SEC = "click_interval_in_sec";
    public static final String EVENT_PARAM_RESULT_NOTIFICATIONS_DISABLED = "notifications_disabled";
    public static final String EVENT_PARAM_RESULT_NOT_IN_BACKGROUND = "not_in_background";


    /**
     * Of these names, only the LAUNCH, STORE, LEVEL, BOOST and REFRESH ad-show names are emitted
     * within this class.
     */
    public static final String EVENT_NAME_START_LEVEL = "startLevel";
    public static final String EVENT_NAME_STORE_AD_SHOW = "storeAdShow";
    public static final String EVENT_NAME_LAUNCH_AD_SHOW = "launchAdShow";
    public static final String EVENT_NAME_LEVEL_AD_SHOW = "levelAdShow";
    public static final String EVENT_NAME_BOOST_AD_SHOW = "boostAdShow";
    public static final String EVENT_NAME_REFRESH_AD_SHOW = "refreshAdShow";

    public static final String EVENT_NAME_NOTI_VIEW = "notiView";
    public static final String EVENT_NAME_NOTI_HEARTBEAT = "notiHeartbeat";
    public static final String EVENT_NAME_NOTI_CLICK = "notiClick";

    public static final String EVENT_NAME_NETWORK_DIALOG_SHOW = "networkDialogShow";
    public static final String EVENT_NAME_NETWORK_DIALOG_CLICK = "networkDialogClick";
    public static final String EVENT_NAME_NETWORK_DIALOG_GRANT = "networkDialogGrant";

    public static final String EVENT_NAME_RATING_DIALOG_SHOW = "ratingDialogShow";
    public static final String EVENT_NAME_RATING_DIALOG_CLICK = "ratingDialogClick";


    /**
     * Static and shared, starting at 0. It is copied into the level, boost, store and refresh
     * events at the moment they are built, so it must be updated before the ad event arrives to be
     * recorded correctly.
     */
    public static int level = 0;

    /**
     * Each call goes to exactly one place: when AppUtils.isAppDebug() is true the event is only
     * written with LogUtils.i and never reaches AdAnalytics.
     */
    public static void logEvent(String eventName, Bundle params) {
        if (AppUtils.isAppDebug()) {
            LogUtils.i("xha111", "eventName: " + eventName + ", params: " + params);
        } else {
            AdAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Uses the same debug/release split as the Bundle overload, but the parameters are one
     * preformatted string passed unchanged to AdAnalytics.logEventParams.
     */
    public static void logEvent(String eventName, String params) {
        if (AppUtils.isAppDebug()) {
            LogUtils.i("xha111", "eventName: " + eventName + ", params: " + params);
        } else {
            AdAnalytics.logEventParams(eventName, params);
        }
    }

    /**
     * A null logParam logs nothing at all. adInfo is only read for "adRevenue", and only when it
     * is a MaxAd. The flattened record is always sent before any follow-up event from the same
     * call.
     */
    public static void logEvent(String eventName, BaseAd.LogEvent.LogParam logParam, Object adInfo) {
        if (logParam == null) return;

        // putSerializable takes every getter's result, strings and boxed numbers alike, so one
        // call form covers all fields; a null getter result is stored under its key as null.
        Bundle params = new Bundle();
        params.putSerializable("adid", logParam.getAdId());
        params.putSerializable("ad_source", logParam.getAdSource());
        params.putSerializable("revenue", logParam.getRevenue());
        // The currency is fixed at USD whatever the ad source, and the revenue appears twice,
        // under both "revenue" and "value".
        params.putSerializable("currency", "USD");
        params.putSerializable("ad_type", logParam.getAdType());
        params.putSerializable("ad_type_alias", logParam.getAdTypeName());
        params.putSerializable("scene_alias", logParam.getName());
        params.putSerializable("code", logParam.getCode());
        params.putSerializable("err_msg", logParam.getErrMsg());
        params.putSerializable("load_time", logParam.getLoadTime());
        params.putSerializable("reload", logParam.getReload());
        params.putSerializable("value", logParam.getRevenue());
        params.putSerializable("med_source", logParam.getMedSource());
        logEvent(eventName, params);

        // Both forwards can fire in one call. They call AdAnalytics directly rather than through
        // logEvent, so unlike the Bundle events they also run in debug builds.
        if (Objects.equals(eventName, "adRevenue")) {
            if (adInfo != null && adInfo instanceof MaxAd) {
                MaxAd maxAd = (MaxAd) adInfo;
                AdAnalytics.logMaxAdRevenue(maxAd);
            }

            if (logParam.getAdValue() != null) {
                AdAnalytics.logAdValueRevenue(logParam.getAdValue());
            }
        }

        // The scene name is matched case-insensitively, so "Level" and "LEVEL" both pick the level
        // event. A name matching none of the listed scenes adds nothing. Example: with level = 5
        // and scene "store", this sends storeAdShow{level=5, status=success}.
        if (Objects.equals(eventName, "adShow")) {
            if ("splash".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleLaunchAdShow = new Bundle();
                // The launch event carries no parameters, not even the level. It exists only on
                // the success path, so a failed splash show adds no follow-up event.
                logEvent(EVENT_NAME_LAUNCH_AD_SHOW, bundleLaunchAdShow);
            } else if ("level".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleLevelAdShow = new Bundle();
                bundleLevelAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleLevelAdShow.putString(EVENT_PARAM_STATUS, EVENT_PARAM_STATUS_SUCCESS);
                // Only the level scene records the remote-config completion-dialog flag, read
                // afresh for each event.
                bundleLevelAdShow.putBoolean(EVENT_PARAM_ENABLE_COMPLETE_DIALOG, RemoteConfigUtils.isEnableCompleteDialog());
                logEvent(EVENT_NAME_LEVEL_AD_SHOW, bundleLevelAdShow);
            } else if ("boost".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleBoostAdShow = new Bundle();
                bundleBoostAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleBoostAdShow.putString(EVENT_PARAM_STATUS, EVENT_PARAM_STATUS_SUCCESS);
                logEvent(EVENT_NAME_BOOST_AD_SHOW, bundleBoostAdShow);
            } else if ("store".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleStoreAdShow = new Bundle();
                bundleStoreAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleStoreAdShow.putString(EVENT_PARAM_STATUS, EVENT_PARAM_STATUS_SUCCESS);
                logEvent(EVENT_NAME_STORE_AD_SHOW, bundleStoreAdShow);
            } else if ("refresh".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleRefreshAdShow = new Bundle();
                bundleRefreshAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleRefreshAdShow.putString(EVENT_PARAM_STATUS, EVENT_PARAM_STATUS_SUCCESS);
                logEvent(EVENT_NAME_REFRESH_AD_SHOW, bundleRefreshAdShow);
            }
        } else if (Objects.equals(eventName, "adShowFailed")) {
            if ("level".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleLevelAdShow = new Bundle();
                bundleLevelAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleLevelAdShow.putString(EVENT_PARAM_STATUS, logParam.getErrMsg());
                bundleLevelAdShow.putBoolean(EVENT_PARAM_ENABLE_COMPLETE_DIALOG, RemoteConfigUtils.isEnableCompleteDialog());
                logEvent(EVENT_NAME_LEVEL_AD_SHOW, bundleLevelAdShow);
            } else if ("boost".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleBoostAdShow = new Bundle();
                bundleBoostAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleBoostAdShow.putString(EVENT_PARAM_STATUS, logParam.getErrMsg());
                logEvent(EVENT_NAME_BOOST_AD_SHOW, bundleBoostAdShow);
            } else if ("store".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleStoreAdShow = new Bundle();
                bundleStoreAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleStoreAdShow.putString(EVENT_PARAM_STATUS, logParam.getErrMsg());
                logEvent(EVENT_NAME_STORE_AD_SHOW, bundleStoreAdShow);
            } else if ("refresh".equalsIgnoreCase(logParam.getName())) {
                Bundle bundleRefreshAdShow = new Bundle();
                bundleRefreshAdShow.putInt(EVENT_PARAM_LEVEL, level);
                bundleRefreshAdShow.putString(EVENT_PARAM_STATUS, logParam.getErrMsg());
                logEvent(EVENT_NAME_REFRESH_AD_SHOW, bundleRefreshAdShow);
            }
        }
    }

}
