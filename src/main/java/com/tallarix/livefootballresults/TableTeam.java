/*
 * One league-table row parsed from a JSON object, with its stats kept as strings and a
 * notification flag that starts false. fromJSON converts each array element in order, and
 * fromJSONSorted returns the same list ordered by team name. A missing key ends parsing at that
 * point and leaves the remaining fields null. An element that is not an object is skipped.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableTeam {

    public String position;
    public String teamLogoName;
    public String teamName;
    public String matchesPlayed;
    public String wins;
    public String draws;
    public String loses;
    public String points;
    public String goalsFor;
    public String goalsAgainst;
    public String teamID;
    public boolean sendNotification;

    JSONArray teamsJSON;

    public TableTeam(JSONObject jsonObject) {
        try {
            // The logo drawable name is team_ plus the ID, for example "7" → "team_7".
            this.teamLogoName = "team_" + jsonObject.getString("id");
            this.teamName = jsonObject.getString("name");
            this.matchesPlayed = jsonObject.getString("total_matches");
            this.position = jsonObject.getString("total_matches");
            this.wins = jsonObject.getString("wins");
            this.draws = jsonObject.getString("draws");
            this.loses = jsonObject.getString("defeats");
            this.points = jsonObject.getString("total_points");
            this.goalsFor = jsonObject.getString("goals_for");
            this.goalsAgainst = jsonObject.getString("goals_against");
            this.teamID = jsonObject.getString("id");
            this.sendNotification = false;
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<TableTeam> fromJSON(JSONArray jsonObjects) {
        ArrayList<TableTeam> teams = new ArrayList<TableTeam>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                teams.add(new TableTeam(jsonObjects.getJSONObject(i) ) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return teams;
    }

    public static ArrayList<TableTeam> fromJSONSorted(JSONArray jsonObjects) {
        ArrayList<TableTeam> teams = TableTeam.fromJSON(jsonObjects);

        Collections.sort(teams, new Comparator<TableTeam>() {
            @Override
            public int compare(TableTeam o1, TableTeam o2) {
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones: "Zeta" comes before "alpha".
                return o1.teamName.compareTo(o2.teamName);
            }
        });

        return teams;

    }

}
