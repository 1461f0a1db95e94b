// Stand-in for the AppLovin MAX SDK: an error with a code and a message.
package com.applovin.mediation;

/**
 * The real interface also exposes the mediated network's error and the waterfall.
 */
public interface MaxError {
    int getCode();
    String getMessage();
}
