// Stand-in for the Bigo Ads SDK: an interstitial ad with its bid; it expires EXPIRY_MILLIS after its load.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class InterstitialAd {
    /** How long a loaded ad can be shown (measured on SystemClock.elapsedRealtime). */
    public static final long EXPIRY_MILLIS = 60 * 60 * 1000L;
    /** How long a shown ad stays on screen before it is closed. */
    public static final long DISPLAY_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mLoadedAt = SystemClock.elapsedRealtime();
    private final Bid mBid;
    private AdInteractionListener mInteractionListener;
    private boolean mShown;
    private boolean mDestroyed;

    /** The bid's eCPM is 1.000 to 10.999 USD, taken from the slot id. */
    InterstitialAd(String slotId) { mBid = new Bid((1000 + Math.floorMod(slotId.hashCode(), 10000)) / 1000.0); }
    public boolean isExpired() { return SystemClock.elapsedRealtime() - mLoadedAt >= EXPIRY_MILLIS; }
    public Bid getBid() { return mBid; }

    public void setAdInteractionListener(AdInteractionListener interactionListener) {
        mInteractionListener = interactionListener;
    }

    /** Opened and impression, then after DISPLAY_MILLIS closed; an ad shows once, and not once expired. */
    public void show() {
        AdInteractionListener interaction = mInteractionListener;
        if (interaction == null) return;
        mHandler.post(() -> {
            if (mShown || mDestroyed || isExpired()) {
                interaction.onAdError(new AdError(2001, mShown ? "The ad has already been shown." : "The ad is not valid."));
                return;
            }
            mShown = true;
            interaction.onAdOpened();
            interaction.onAdImpression();
            // No screen is shown, and the close is posted after DISPLAY_MILLIS, whereas the SDK
            // shows a full-screen ad that stays until the user closes it.
            mHandler.postDelayed(interaction::onAdClosed, DISPLAY_MILLIS);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
