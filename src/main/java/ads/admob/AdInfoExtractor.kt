/*
 * Reads a value record from a loaded Google Mobile Ads interstitial, rewarded, rewarded
 * interstitial or native ad. Any other object, and any ad without response info or extras, gives
 * null.
 */
package ads.admob

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/**
 * Reads the value of a loaded ad (value in micros) from the extras of its response info, under
 * the names AdValueInfo prints. Null when the ad carries no value there.
 */
object AdInfoExtractor {
    fun extract(ad: Any): AdValueInfo? {
        val info: ResponseInfo? = when (ad) {
            is InterstitialAd -> ad.responseInfo
            is RewardedAd -> ad.responseInfo
            is RewardedInterstitialAd -> ad.responseInfo
            is NativeAd -> ad.responseInfo
            else -> null
        }
        val extras = info?.responseExtras ?: return null
        // Only the value key is required. The other keys fall back to Bundle defaults: a missing
        // type_num or precision_num reads 0, and a missing currency becomes empty.
        if (!extras.containsKey("value")) return null
        return AdValueInfo(
            extras.getInt("type_num"),
            extras.getInt("precision_num"),
            extras.getString("currency") ?: "",
            extras.getLong("value")
        )
    }
}
