// Stand-in for the Adjust SDK (v4): where an install came from.
package com.adjust.sdk;

/**
 * The real class also has fields such as trackerToken, trackerName and clickLabel.
 */
public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
