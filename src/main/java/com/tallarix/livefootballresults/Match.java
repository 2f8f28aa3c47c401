/*
 * Holds one match row, built from a match JSON object: team names, ids, logo names, score, local
 * date and hour, minute and scorers, plus the heights used to expand and collapse the row.
 * fromJSON turns an array of match objects into Match instances, and onSizeChanged records the
 * measured expanded height.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Match implements OnSizeChangedListener {

    public String homeTeamName;
    public String homeTeamLogoName;
    public String awayTeamName;
    public String awayTeamLogoName;
    public String homeGoals;
    public String awayGoals;
    public String matchDate;
    public String matchHour;
    public String homeTeamID;
    public String awayTeamID;
    public String minute;
    /**
     * Empty until the JSON constructor reads "scorers", so a match without it has no goals.
     */
    public JSONArray scorersJSONArray = new JSONArray();
    /**
     * This field and the isExpanded() accessor read different variables; the accessor returns
     * mIsExpanded.
     */
    public boolean isExpanded = false;


    private boolean mIsExpanded;
    private int mCollapsedHeight = 1;
    /**
     * Stays -1 until onSizeChanged reports a measured height.
     */
    private int mExpandedHeight = -1;

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {

        mIsExpanded = isExpanded;
    }

    public int getCollapsedHeight() {
        return mCollapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        mCollapsedHeight = collapsedHeight;
    }

    public int getExpandedHeight() {

        return mExpandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public Match(int collapsedHeight) {

        mCollapsedHeight = collapsedHeight;
        mIsExpanded = false;
        mExpandedHeight = -1;
    }

    public Match(JSONObject object) {
        // A missing key stops the assignments at that point: earlier fields keep their values,
        // later ones stay null, and scorers stays empty.
        try {
            this.homeTeamName = object.getString("hteam_name");
            // Logo names are "team_" plus the id, so id "7" gives "team_7".
            this.homeTeamLogoName = "team_" + object.getString("hteam_id");
            this.awayTeamName = object.getString("ateam_name");
            this.awayTeamLogoName = "team_" + object.getString("ateam_id");
            this.homeGoals = object.getString("hteam_goals");
            this.awayGoals = object.getString("ateam_goals");
            // The local date string is split at its space, and only hours and minutes are kept
            // from the time part, so "18:30:00" gives "18:30".
            String dateTokens = Common.localHourFromDate(object.getString("date"));
            String[] dateTokensArray = dateTokens.split(" ");
            this.matchDate = dateTokensArray[0];
            this.matchHour = dateTokensArray[1].split(":")[0] + ":" + dateTokensArray[1].split(":")[1];
            this.homeTeamID = object.getString("hteam_id");
            this.awayTeamID = object.getString("ateam_id");
            this.minute = object.getString("minute");
            this.scorersJSONArray = new JSONArray(object.getString("scorers"));
            this.isExpanded = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Match> fromJSON(JSONArray jsonObjects) {
        ArrayList<Match> matches = new ArrayList<Match>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // The constructor handles its own JSON errors, so this catch covers only entries
                // that are not objects; incomplete matches are still added.
                matches.add(new Match(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return matches;
    }

    @Override
    public void onSizeChanged(int newHeight) {
        setExpandedHeight(newHeight);
    }

}
