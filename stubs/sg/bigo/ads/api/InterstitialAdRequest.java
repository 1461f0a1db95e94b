// Stand-in for the Bigo Ads SDK: an interstitial request.
package sg.bigo.ads.api;

public final class InterstitialAdRequest {
    final String mSlotId;

    private InterstitialAdRequest(String slotId) { mSlotId = slotId; }

    public static final class Builder {
        private String mSlotId;

        public Builder withSlotId(String slotId) {
            mSlotId = slotId;
            return this;
        }

        public InterstitialAdRequest build() { return new InterstitialAdRequest(mSlotId); }
    }
}
