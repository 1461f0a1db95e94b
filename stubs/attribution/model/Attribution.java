// Stand-in for the `attribution` SDK: where an install came from.
package attribution.model;

public class Attribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String trackerToken;
    public String trackerName;
}
