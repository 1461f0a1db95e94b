// Stand-in for the Google Mobile Ads SDK: a native ad's media (shown by MediaView as a plain shape).
package com.google.android.gms.ads;

/**
 * Empty here; in the SDK MediaContent is an interface with accessors.
 */
public final class MediaContent {
}
