// Stand-in for the Google Mobile Ads SDK: shows a native ad's media, here as a plain grey shape.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public void setMediaContent(MediaContent mediaContent) {
        setBackgroundColor(mediaContent == null ? 0 : 0xFF9E9E9E);
    }
}
