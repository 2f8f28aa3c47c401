package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match seen from one team: the Match fields and, once the match is over, that team's result.
 */
public class TeamMatch extends Match {

    /**
     * "W", "D" or "L" for the team once the minute is "FT", otherwise empty.
     */
    public String result = "";

    public TeamMatch(JSONObject object, String teamID) {
        super(object);
        if ("FT".equalsIgnoreCase(minute)) {
            boolean isHome = homeTeamID.equals(teamID);
            int goalsFor = Integer.parseInt(isHome ? homeGoals : awayGoals);
            int goalsAgainst = Integer.parseInt(isHome ? awayGoals : homeGoals);
            result = goalsFor > goalsAgainst ? "W" : (goalsFor == goalsAgainst ? "D" : "L");
        }
    }

    public static ArrayList<TeamMatch> fromJSON(JSONArray jsonObjects, String teamID) {
        ArrayList<TeamMatch> matches = new ArrayList<TeamMatch>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                matches.add(new TeamMatch(jsonObjects.getJSONObject(i), teamID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return matches;
    }
}
