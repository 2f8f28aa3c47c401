/*
 * Binds top-scorer rows showing the player name, the team name or logo, penalties and goals, with
 * striped backgrounds. Outside world cup builds, tapping a row clears the cached player JSON,
 * opens PlayerActivity for that scorer and shows a full-screen ad through StartActivity. When
 * logos are switched on, the team name is hidden and a locally stored kit image takes its place.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ScorersAdapter extends ArrayAdapter<Scorer> {

    Context context;

    public ScorersAdapter(Context context, ArrayList<Scorer> scorers) {
        super(context, 0, scorers);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, and a new row is inflated only when none
            // is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_scorer, parent, false);
            }

        populateListItemElements(convertView, position);

        // World cup builds attach no tap action. Target is a compile-time constant, so every row
        // behaves the same way.
        if ( Target.target != Targets.WORLDCUP ) {
            setScorersListeners(convertView, position);
        }

        setupCellsBackroundColor(position, convertView);

        return convertView;
    }

    void populateListItemElements(View convertView, int position) {
        Scorer scorer = getItem(position);

        TextView playerName = (TextView) convertView.findViewById(R.id.scorerName);
        TextView teamName = (TextView) convertView.findViewById(R.id.scorerTeamName);
        ImageView teamLogo = (ImageView)convertView.findViewById(R.id.scorerTeamLogo);

        TextView penalties = (TextView) convertView.findViewById(R.id.scorerPenalties);
        TextView goals = (TextView) convertView.findViewById(R.id.scorerGoals);

        playerName.setText(scorer.playerName);
        teamName.setText(scorer.teamName);

        // World cup rows show the bundled flag drawable a_<teamId> and hide the team name.
        if (Target.target == Targets.WORLDCUP) {
            int id = context.getResources().getIdentifier("a_" + scorer.teamId, "drawable", context.getPackageName());
            teamLogo.setImageResource(id);
            teamName.setVisibility(View.GONE);
        } else {

            if (Common.showLogos) {
                teamName.setVisibility(View.GONE);

                SharedPreferences leagueSharedPrefs = getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);

                // With no stored name, or no local file for it, the logo is hidden but keeps its
                // space. The team name stays GONE either way.
                String logoName = leagueSharedPrefs.getString("kit" + scorer.teamId + "_h", "");
                if (logoName.length() > 0) {

                    if (LoadImage.isImageSavedLocally(logoName, context)) {
                        teamLogo.setVisibility(View.VISIBLE);
                        Bitmap bitmap = LoadImage.loadFromLocalDirectoryForName(logoName, context);
                        teamLogo.setImageBitmap(bitmap);
                    } else {
                        teamLogo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    teamLogo.setVisibility(View.INVISIBLE);
                }
            } else {
                // With logos off, the team name is shown. The logo's visibility is left as it was.
                teamName.setVisibility(View.VISIBLE);
            }

        }

        penalties.setText(scorer.numberOfPenalties);
        goals.setText(scorer.numberOfGoals);

    }

    void setScorersListeners(View convertView, final int position) {

        View tableItem = convertView.findViewById(R.id.scorersItemLayout);
        tableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached player JSON is dropped before a new player screen opens.
                Common.playerJSONArray = null;
                startPlayerActivity(getItem(position));
                ((StartActivity) context).showFullScreenAdView();
            }
        });

    }

    private void startPlayerActivity(Scorer scorer) {

        // The context must be a StartActivity, because the result comes back to it under the
        // SCORERS_DETAILS request code.
        Intent intent = new Intent(context, PlayerActivity.class);

        intent.putExtra("playerID", scorer.playerID);
        intent.putExtra("playerName", scorer.playerName);
        // The teamID extra carries the team_<id> logo name, not the raw ID. For example, team_id 7
        // is sent as "team_7".
        intent.putExtra("teamID", scorer.teamLogoName);
        intent.putExtra("teamName", scorer.teamName);

        ((StartActivity) context).startActivityForResult(intent, IntentRequestCodes.SCORERS_DETAILS.getRequestCode());
    }

    void setupCellsBackroundColor(int position, View convertView) {
        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.scorersItemLayout);
        // Even positions get even_cell_color and odd positions get odd_cell_color. The color is
        // reset on each bind because rows are recycled.
        if (position % 2 == 0) {
            layout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
        }
    }
}
