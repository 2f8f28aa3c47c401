package com.tallarix.livefootballresults;

/**
 * Activities implement this so their fragments get filled once loaded data is available.
 */
public interface ActivityCommon {
    /**
     * protocol between Activities and fragments
     */
    void populateFragmentsWithLoadedData();
}
