// Stand-in for the Bigo Ads SDK: a shown ad's events.
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdClicked();
    void onAdError(AdError error);
    void onAdImpression();
    void onAdOpened();
    void onAdClosed();
}
