package com.tallarix.livefootballresults;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goal event from a match's scorers array; every field is kept as the string received.
 */
public class MatchDetails {

    public String scorerName, scorerTeamID, goalMinute, eventType, og, penalty, scorerTeamName, homeTeamID;

    // Constructor to convert JSON object into a Java class instance
    public MatchDetails(JSONObject object){
        // A missing name or team id stops reading at that key: fields already read keep their
        // values, later ones stay null, and the object is still returned. A missing minute reads
        // as "" and a missing penalty or og as "0".
        try {
            this.scorerName = object.getString("name");
            this.scorerTeamID = object.getString("team_id");
            this.goalMinute = object.optString("min");
            this.eventType = object.optString("penalty", "0");
            this.og = object.optString("og", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Factory method to convert an array of JSON objects into a list of objects, sorted by minute
    public static List<MatchDetails> fromJSON(JSONArray jsonObjects) {
        List<MatchDetails> details = new ArrayList<MatchDetails>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Non-object elements are logged and skipped, so the list can be shorter than the
                // array.
                details.add(new MatchDetails(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                Log.i("aa", e.getLocalizedMessage() + "");
            }
        }

        // Collections.sort is stable, so events in the same minute keep their order from the
        // array.
        Collections.sort(details, new Comparator<MatchDetails>(){
            public int compare(MatchDetails first, MatchDetails second) {
                int val0 = getMinuteAsInt(first.goalMinute.trim());
                int val1 = getMinuteAsInt(second.goalMinute.trim());
                if(val0 < val1)
                    return -1;
                else if(val0 > val1)
                    return 1;
                else
                    return 0;
            }

        });

        return details;

    }

    /**
     * "23'" gives 23 and "90+3'" gives 90 + 3 = 93, so stoppage time sorts after the base minute.
     * The apostrophe may be left out: "23" and "90+3" give the same.
     */
    private static int getMinuteAsInt(String goalMinute){
        int endingMinute, startingMinute;
        boolean isStoppageTime = (goalMinute.indexOf("+") != -1);
        if (isStoppageTime){
            int plusIndex = goalMinute.indexOf("+");
            startingMinute = Integer.parseInt(goalMinute.substring(0, plusIndex).trim());
            endingMinute = Integer.parseInt(goalMinute.substring(plusIndex + 1).replace("'", "").trim());
            return startingMinute + endingMinute;
        } else {
            // Read up to the apostrophe, if any. An empty minute counts as 0 and sorts first.
            int position = goalMinute.indexOf("'");
            if (position == -1)
                position = goalMinute.length();
            if(position > 0)
                return Integer.parseInt(goalMinute.substring(0, position).trim());
        }

        return 0;
    }

}
