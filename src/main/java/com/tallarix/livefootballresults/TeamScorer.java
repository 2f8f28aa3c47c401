/*
 * Holds one goal scorer's details read from a JSON object, and turns a JSON array into a list of
 * them.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamScorer {
    public String scorerName;
    public String scorerID;
    public String scorerGoals;
    public String scorerPenalties;
    public String teamName;
    public String teamLogoName;

    public TeamScorer(JSONObject json) {
        // A missing key stops reading at that field, so the fields after it stay null while the
        // object is still built.
        try {
            this.scorerName = json.getString("name");
            this.scorerGoals = json.getString("total_goals");
            this.scorerPenalties = json.getString("total_penalties");
            this.scorerID = json.getString("id");
            // Prefixes the team id, so a team_id of 12 becomes "team_12".
            this.teamLogoName = "team_" + json.getString("team_id");
            this.teamName = json.getString("tname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<TeamScorer> fromJSON(JSONArray jsonObjects) {
        ArrayList<TeamScorer> results = new ArrayList<>();
        // Reads all but the last two elements: a 5-element array yields scorers 0 to 2, and 2 or
        // fewer elements give an empty list. Elements that are not objects are skipped.
        for (int i = 0; i < (jsonObjects.length() - 2); ++i) {
            try {
                results.add(new TeamScorer(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
