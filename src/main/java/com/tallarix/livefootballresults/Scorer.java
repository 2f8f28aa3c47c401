/*
 * Holds one top-scorer entry parsed from a JSON object, with every value kept as a string.
 * fromJSON turns an array of such objects into a list. A missing key stops the constructor at that
 * point and leaves the later fields null.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scorer {

    public String playerName;
    public String teamLogoName;
    public String teamName;
    public String numberOfPenalties;
    public String numberOfGoals;
    public String playerID;
    public String teamId;

    public Scorer(JSONObject jsonObject) {
        try {

            this.playerName = jsonObject.getString("name");
            // The logo drawable name is team_ plus the team ID, for example "7" → "team_7".
            this.teamLogoName = "team_" + jsonObject.getString("team_id");
            this.teamName = jsonObject.getString("tname");
            this.numberOfPenalties = jsonObject.getString("total_penalties");
            this.numberOfGoals = jsonObject.getString("total_goals");
            this.playerID = jsonObject.getString("id");
            this.teamId = jsonObject.getString("team_id");

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Scorer> fromJSON(JSONArray jsonObjects) {
        ArrayList<Scorer> scorers = new ArrayList<Scorer>();
        // The last two array entries are never converted, so an array of two or fewer entries
        // gives an empty list.
        for (int i = 0; i < jsonObjects.length() - 2; i++) {
            try {
             scorers.add(new Scorer(jsonObjects.getJSONObject(i) ) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scorers;
    }


}
