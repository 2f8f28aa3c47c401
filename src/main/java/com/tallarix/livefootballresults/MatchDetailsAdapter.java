/*
 * Fills the rows of a match's expanded scorer list, inflating item_score_details and setting each
 * row's player name, minute, team badge or team name, and penalty and own-goal icons. One
 * constructor takes a ready list; the other builds the minute-sorted list from the match's scorers
 * JSON and keeps the match, so a row can tell a home scorer from an away one when choosing a kit
 * image. Rows read the id-to-name map from setTeamNames when they are drawn, so it has to be set
 * before a row takes a branch that shows a team name.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MatchDetailsAdapter extends ArrayAdapter<MatchDetails> {
    Context context;
    Match currentMatch;
    Map<String, String> teamNames;

    /**
     * Leaves currentMatch null, so rows built through this constructor skip the kit-image lookup
     * and keep the drawable badge.
     */
    public MatchDetailsAdapter(Context context, List<MatchDetails> details) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default.
        super(context, 0, details);
        this.context = context;
    }

    /**
     * Keeping the match lets each row compare the scorer's team id with the home team id to pick
     * the "_h" or "_a" kit.
     */
    public MatchDetailsAdapter(Context context, Match currentMatch){
        super(context, 0, MatchDetails.fromJSON(currentMatch.scorersJSONArray));
        this.currentMatch = currentMatch;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full by populateListItemElements, so its old values do not
        // carry over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_score_details, parent, false);
        }

        populateListItemElements(convertView, position, parent);

        return convertView;
    }

    public void setTeamNames(Map<String, String> teamNames){
        this.teamNames = teamNames;
    }


    private void populateListItemElements(View convertView, int position, ViewGroup parent) {
        MatchDetails details = getItem(position);

        TextView scoreDetailsPlayerName = convertView.findViewById(R.id.scoreDetailsPlayerName);
        ImageView scoreDetailsTeamLogoID = convertView.findViewById(R.id.scoreDetailsTeamLogoID);
        ImageView eventLogoID = convertView.findViewById(R.id.eventLogoID);
        ImageView eventLogoID_auto = convertView.findViewById(R.id.eventLogoID_auto);
        TextView scoreDetailsMinute = convertView.findViewById(R.id.scoreDetailsMinute);

        scoreDetailsPlayerName.setText(details.scorerName);
        scoreDetailsMinute.setText(details.goalMinute);
        TextView scoreDetailsTeamName = convertView.findViewById(R.id.scoreDetailsTeamName);

        // The default badge comes from a drawable named "team_" plus the scorer's team id;
        // getIdentifier returns 0 when no such drawable exists.
        scoreDetailsTeamLogoID.setImageResource(context.getResources().getIdentifier("team_" + details.scorerTeamID, "drawable", context.getPackageName()));

        // Three display modes: WORLDCUP shows an "a_" badge with the team name, showLogos may swap
        // in a stored kit image, and otherwise only the team name is shown.
        if(Target.target == Targets.WORLDCUP){
            scoreDetailsTeamLogoID.setImageResource(context.getResources().getIdentifier("a_" + details.scorerTeamID, "drawable", context.getPackageName()));
            scoreDetailsTeamName.setVisibility(View.VISIBLE);
            scoreDetailsTeamName.setText(teamNames.get(details.scorerTeamID));
        } else if (Common.showLogos){
            scoreDetailsTeamName.setVisibility(View.GONE);
            // Kit URLs are kept in a preferences file per league, named "liveFootballResults"
            // followed by Common.league.
            SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);

            if(currentMatch != null && currentMatch.homeTeamID != null){
                boolean isHomeTeam = currentMatch.homeTeamID.equalsIgnoreCase(details.scorerTeamID);
                // Example: a scorer from team "12" in a match whose home team is "12" reads key
                // "kit12_h", otherwise "kit12_a". The empty default means no kit is stored, and
                // the badge from the drawable lookup stays.
                String imageURL = sharedPreferences.getString("kit" + details.scorerTeamID + (isHomeTeam ? "_h" : "_a"), "");
                if(imageURL.length() > 0){
                    // A kit is shown only once its image is saved locally; until then the badge is
                    // hidden but keeps its space.
                    if(LoadImage.isImageSavedLocally(imageURL, context)){
                        scoreDetailsTeamLogoID.setVisibility(View.VISIBLE);
                        scoreDetailsTeamLogoID.setImageBitmap(LoadImage.loadFromLocalDirectoryForName(imageURL, context));
                    } else {
                        scoreDetailsTeamLogoID.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            scoreDetailsTeamName.setVisibility(View.VISIBLE);
            scoreDetailsTeamName.setText(teamNames.get(details.scorerTeamID));
        }

        // Both icons are hidden first because a recycled row may still show them from another
        // event.
        eventLogoID.setVisibility(View.INVISIBLE);
        eventLogoID_auto.setVisibility(View.INVISIBLE);

        // eventType holds the JSON "penalty" value, which defaults to "0", so a missing flag keeps
        // the icon hidden and "1" shows it.
        if(Integer.parseInt(details.eventType) > 0){
            eventLogoID.setVisibility(View.VISIBLE);
        }
        // The "og" flag also defaults to "0"; any positive value shows the own-goal icon.
        if(Integer.parseInt(details.og) > 0){
            eventLogoID_auto.setVisibility(View.VISIBLE);
        }
    }
}
