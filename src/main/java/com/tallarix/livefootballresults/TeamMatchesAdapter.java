/*
 * Fills one item_team_match row per TeamMatch, reusing a recycled row when given: date, team names
 * and the team's W, D or L result, then either the score or the kick-off hour, and a background
 * that alternates by position.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per match of a team or a player: date, teams, score and the team's result.
 */
public class TeamMatchesAdapter extends ArrayAdapter<TeamMatch> {

    Context context;

    public TeamMatchesAdapter(Context context, ArrayList<TeamMatch> matches) {
        super(context, 0, matches);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_team_match, parent, false);
        }
        TeamMatch match = getItem(position);

        ((TextView) convertView.findViewById(R.id.teamMatchDate)).setText(match.matchDate);
        ((TextView) convertView.findViewById(R.id.teamMatchHomeName)).setText(match.homeTeamName);
        ((TextView) convertView.findViewById(R.id.teamMatchAwayName)).setText(match.awayTeamName);
        ((TextView) convertView.findViewById(R.id.teamMatchResult)).setText(match.result);
        // A match not yet started shows its kick-off hour instead of a score.
        TextView score = (TextView) convertView.findViewById(R.id.teamMatchScore);
        // Minute "NA" in any case with hour "20:00" shows "20:00"; any other minute, such as "FT"
        // or a running one, shows the goals, for example "2 - 1".
        if (match.minute.equalsIgnoreCase("NA")) {
            score.setText(match.matchHour);
        } else {
            score.setText(match.homeGoals + " - " + match.awayGoals);
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.teamMatchItemLayout);
        // Positions count from 0, so the first row takes even_cell_color; both branches set a
        // colour, so a recycled row never keeps the previous one.
        if (position % 2 == 0) {
            layout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
        }
        return convertView;
    }
}
