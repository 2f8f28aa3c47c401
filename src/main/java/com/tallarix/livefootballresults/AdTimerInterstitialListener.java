/*
 * Callback that AdTimer invokes each time its interval elapses.
 */
package com.tallarix.livefootballresults;

public interface AdTimerInterstitialListener {
    void showFullScreenAdViewByTimer();
}
