/*
 * Receives the boolean outcome AdUtils reports for a requested ad.
 */
package com.unity3d.player;

public interface Callback {
    void callback(boolean result);
}
