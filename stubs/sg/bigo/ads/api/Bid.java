// Stand-in for the Bigo Ads SDK: an ad's bid; there is no auction server to tell the outcome to.
package sg.bigo.ads.api;

public final class Bid {
    private final double mPrice;

    Bid(double price) { mPrice = price; }

    /** The eCPM in USD. */
    public double getPrice() { return mPrice; }
    public void notifyWin(Double secondPrice, String secondBidder) { }
    public void notifyLoss(Double firstPrice, String firstBidder, int lossReason) { }
}
