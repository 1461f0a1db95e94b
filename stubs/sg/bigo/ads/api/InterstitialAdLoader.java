// Stand-in for the Bigo Ads SDK: loads interstitial ads.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public final class InterstitialAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdLoadListener<InterstitialAd> mLoadListener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> loadListener) {
        mLoadListener = loadListener;
    }

    public void loadAd(InterstitialAdRequest request) {
        String slotId = request.mSlotId;
        boolean blank = slotId == null || slotId.trim().isEmpty();
        // Any non-blank slot id loads without a network request, whereas the SDK fetches an ad and
        // can fail when none is available.
        mHandler.post(() -> {
            if (mLoadListener == null) return;
            if (blank) mLoadListener.onError(new AdError(1001, "The slot id is empty."));
            else mLoadListener.onAdLoaded(new InterstitialAd(slotId));
        });
    }

    public static final class Builder {
        private AdLoadListener<InterstitialAd> mLoadListener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> loadListener) {
            mLoadListener = loadListener;
            return this;
        }

        public InterstitialAdLoader build() { return new InterstitialAdLoader(mLoadListener); }
    }
}
