// Stand-in for the AppLovin MAX SDK: what an initialization reports.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
