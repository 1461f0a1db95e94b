// Stand-in for the AppLovin MAX SDK: SDK settings (none change anything here).
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public final class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) { }
    public void setExtraParameter(String key, String value) { }
    public void setTestDeviceAdvertisingIds(List<String> advertisingIds) { }
}
