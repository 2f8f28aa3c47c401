/*
 * RoundTabLayout calls these when a scroll that follows a week change starts and ends.
 */
package com.tallarix.livefootballresults;

public interface ScrollListener {
    void scrollStarted();

    void scrollEnded();
}
