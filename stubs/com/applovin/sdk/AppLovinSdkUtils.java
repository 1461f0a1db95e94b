// Stand-in for the AppLovin MAX SDK: sizes and unit conversion.
package com.applovin.sdk;

import android.content.Context;
import android.content.res.Resources;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() { }

    public static int dpToPx(Context context, int dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /** A size in dp. */
    public static final class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    }
}
