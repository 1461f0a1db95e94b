// Stand-in for the Pangle SDK: an error with a code and a message.
package com.bytedance.sdk.openadsdk.api.model;

public final class PAGErrorModel {
    private final int mErrorCode;
    private final String mErrorMessage;

    public PAGErrorModel(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() { return mErrorCode; }
    public String getErrorMessage() { return mErrorMessage; }
}
