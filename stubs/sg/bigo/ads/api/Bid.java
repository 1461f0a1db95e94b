// Stand-in for the Bigo Ads SDK: an ad's bid; there is no auction server, so the outcome told to it is logged (tag "BigoBid").
package sg.bigo.ads.api;

import android.util.Log;

public final class Bid {
    private final double mPrice;

    Bid(double price) { mPrice = price; }

    /** The eCPM in USD. */
    public double getPrice() { return mPrice; }

    public void notifyWin(Double secondPrice, String secondBidder) {
        Log.i("BigoBid", "win " + mPrice + " second " + secondPrice + " " + secondBidder);
    }

    public void notifyLoss(Double firstPrice, String firstBidder, int lossReason) {
        Log.i("BigoBid", "loss " + mPrice + " to " + firstPrice + " " + firstBidder + " reason " + lossReason);
    }
}
