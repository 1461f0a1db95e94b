// Stand-in for the Bigo Ads SDK: initialization.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    private BigoAdSdk() { }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        // Nothing is set up here and the config is ignored; the callback is only posted to the
        // main thread, whereas the SDK initializes from the config before calling back.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitialized();
        });
    }

    public interface InitListener {
        void onInitialized();
    }
}
