package com.tallarix.livefootballresults;

/**
 * Match implements this, and MatchesAdapter registers each match with its row's ExpandingLayout.
 */
public interface OnSizeChangedListener {
    /**
     * Listens for the new height of an expanding layout.
     */
    void onSizeChanged(int newHeight);
}
