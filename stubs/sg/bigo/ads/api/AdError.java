// Stand-in for the Bigo Ads SDK: an error with a code and a message.
package sg.bigo.ads.api;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() { return mCode; }
    public String getMessage() { return mMessage; }
}
