package com.tallarix.livefootballresults;

/**
 * Request codes of the screens started for a result, also sent as the "requestCode" extra.
 */
public enum IntentRequestCodes {
    MATCHES_TEAM_DETAILS(1),
    SCORERS_DETAILS(2),
    TABLE_TEAM_DETAILS(3),
    PLAYER_DETAILS(4);

    private final int requestCode;

    IntentRequestCodes(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
