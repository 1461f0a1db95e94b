// Stand-in for the Google Mobile Ads SDK: an error with a code and a message.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    /**
     * The domain is dropped, unlike the Google class, which keeps it and returns it from
     * getDomain.
     */
    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() { return mCode; }
    public String getMessage() { return mMessage; }
}
