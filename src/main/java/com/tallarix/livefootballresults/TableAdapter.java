/*
 * Binds league-table rows showing rank, team, played, won, drawn, lost and points, with the goal
 * columns always hidden. The rank box background comes from a qualification color map keyed by
 * rank, and world cup builds also mark the top two rows. Outside world cup builds, tapping a row
 * opens TeamActivity for that team through StartActivity and shows a full-screen ad. Logos come
 * from bundled drawables and may be replaced by locally stored kit images.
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TableAdapter extends ArrayAdapter<TableTeam> {

    Context context;

    public TableAdapter(Context context, ArrayList<TableTeam> teams) {
        super(context, 0, teams);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused when one is given, so every bind below sets its views
            // again.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_table, parent, false);
        }
        populateListItemElements(convertView, position, parent);
        setupCellsBackroundColor(position, convertView);
        if ( Target.target != Targets.WORLDCUP ) {
            setTeamsListeners(convertView, position);
        }
        return convertView;
    }

    private void populateListItemElements(View convertView, int position, final ViewGroup parent) {

        TableTeam team = getItem(position);

        TextView teamPosition = (TextView)convertView.findViewById(R.id.positionTable);
        ImageView logo = (ImageView)convertView.findViewById(R.id.teamLogoTable);
        TextView teamName = (TextView)convertView.findViewById(R.id.teamNameTable);

        TextView matchesPlayed = (TextView)convertView.findViewById(R.id.matchesPlayedTable);
        TextView wins = (TextView)convertView.findViewById(R.id.winsTable);
        TextView draws = (TextView)convertView.findViewById(R.id.drawsTable);
        TextView loses = (TextView)convertView.findViewById(R.id.losesTable);
        TextView points = (TextView)convertView.findViewById(R.id.pointsTable);

        TextView goalsAgainst = (TextView)convertView.findViewById(R.id.goalsAgainstTable);
        TextView goalsFor = (TextView)convertView.findViewById(R.id.goalsForTable);

        // The goal columns are hidden on every bind. The layout has them, but this table never
        // shows them.
        goalsAgainst.setVisibility(View.GONE);
        goalsFor.setVisibility(View.GONE);

        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.claisifcationBoxLayout);

        // The rank comes from list order, not from the team's data, so position 0 shows as 1.
        int rank = position + 1;
        final String positionAsString = String.valueOf(rank);

        // The map turns a rank string into a color name: for example, "1" → "name" selects the
        // drawable rounded_name. Ranks missing from the map get rounded_none. When the map is
        // null, the box keeps whatever background it already had.
        if (Common.qualificationColors != null ) {
            String colorCodeName = Common.qualificationColors.get(positionAsString);
            if (colorCodeName != null) {
                int id = context.getResources().getIdentifier("rounded_" + colorCodeName, "drawable", context.getPackageName());
                layout.setBackground(ContextCompat.getDrawable(context, id));
            } else {
                layout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_none));
            }
        }


        // Positions 0 and 1 get rounded_uclq. This step runs after the map step, so it wins over
        // the map's color.
        if (Target.target == Targets.WORLDCUP) {
            if (position <= 1) {
                int id = context.getResources().getIdentifier("rounded_uclq" , "drawable", context.getPackageName());
                layout.setBackground(ContextCompat.getDrawable(context, id));
            }
        }

        teamPosition.setText(Integer.toString(rank));
        teamName.setText(team.teamName);

        matchesPlayed.setText(team.matchesPlayed);
        wins.setText(team.wins);
        draws.setText(team.draws);
        loses.setText(team.loses);
        points.setText(team.points);

        // The bundled team_<id> drawable is set first. The world cup branch then replaces it with
        // a_<teamID>. getIdentifier returns 0 when no drawable matches the name.
        int id = context.getResources().getIdentifier(team.teamLogoName, "drawable", context.getPackageName());
        logo.setImageResource(id);

        if (Target.target == Targets.WORLDCUP) {
            int countryId = context.getResources().getIdentifier("a_" + team.teamID, "drawable", context.getPackageName());
            logo.setImageResource(countryId);
        } else {

            if (Common.showLogos) {
                SharedPreferences leagueSharedPrefs = getContext().getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);

                // The kit image name is stored under kit<teamID>_h. An empty name keeps the
                // bundled logo.
                String logoName = leagueSharedPrefs.getString("kit" + team.teamID + "_h", "");
                if (logoName.length() > 0) {

                    if (LoadImage.isImageSavedLocally(logoName, context)) {
                        logo.setVisibility(View.VISIBLE);
                        Bitmap bitmap = LoadImage.loadFromLocalDirectoryForName(logoName, context);
                        logo.setImageBitmap(bitmap);
                    } else {
                        // INVISIBLE keeps the logo's space, so columns stay aligned when the kit
                        // file is not stored locally.
                        logo.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // With logos off, the logo and its space are removed.
                logo.setVisibility(View.GONE);
            }

        }

    }

    private void setTeamsListeners(View convertView, final int position) {

        View tableItem = convertView.findViewById(R.id.tableItemLayout);
        tableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The context must be a StartActivity.
                startTeamActivity(getItem(position));
                ((StartActivity) context).showFullScreenAdView();
            }
        });

    }

    private void startTeamActivity(TableTeam team) {

        Intent intent = new Intent(context, TeamActivity.class);

        intent.putExtra("teamID", team.teamID);
        intent.putExtra("teamName", team.teamName);
        // The request code is also passed as an extra, so the started activity receives it as data
        // as well as through startActivityForResult.
        intent.putExtra("requestCode", IntentRequestCodes.TABLE_TEAM_DETAILS.getRequestCode());

        ((StartActivity) context).startActivityForResult(intent, IntentRequestCodes.TABLE_TEAM_DETAILS.getRequestCode());
    }

    private void setupCellsBackroundColor(int position, View convertView) {

        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.tableItemLayout);
        // Even positions get even_cell_color and odd positions get odd_cell_color, set on every
        // bind.
        if (position % 2 == 0) {
            layout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
        }

    }

}
