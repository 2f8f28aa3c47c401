/*
 * Binds TeamScorer items to ListView rows, showing name, goals and penalties on alternating row
 * colours. Tapping a row opens PlayerActivity for that scorer through the host TeamActivity, which
 * also shows its full-screen ad. The context given to the constructor must therefore be a
 * TeamActivity.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TeamScorersAdapter extends ArrayAdapter<TeamScorer> {
    /**
     * Used for the colour resources and, cast to TeamActivity, for launching the player screen.
     */
    Context context;

    public TeamScorersAdapter(Context context, ArrayList<TeamScorer> teamScorers) {
        super(context, 0, teamScorers);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused; every step below rewrites the text, colour and listener, so
        // nothing from the row's previous item remains.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.team_item_scorer, parent, false);

        populateListItemElements(view, position);
        setupCellsBackroundColor(position, view);
        setScorersListeners(view, position);

        return view;
    }

    void populateListItemElements(View view, int position) {
        TeamScorer scorer = getItem(position);
        TextView scorerName = (TextView) view.findViewById(R.id.scorerNameTeam);
        TextView scorerPenalties = (TextView) view.findViewById(R.id.scorerPenaltiesTeam);
        TextView scorerGoals = (TextView) view.findViewById(R.id.scorerGoalsTeam);

        scorerName.setText(scorer.scorerName);
        scorerPenalties.setText(scorer.scorerPenalties);
        scorerGoals.setText(scorer.scorerGoals);
    }

    void setupCellsBackroundColor(int position, View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.scorersItemLayoutTeam);
        // Positions 0, 2 and 4 get the even colour and 1, 3 and 5 the odd one, so the top row
        // takes the even colour.
        if (position % 2 == 0)
            layout.setBackgroundColor(context.getResources().getColor(R.color.even_cell_color));
        else
            layout.setBackgroundColor(context.getResources().getColor(R.color.odd_cell_color));
    }

    void setScorersListeners(View view, final int position) {
        view.findViewById(R.id.scorersItemLayoutTeam).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Empties the shared player array before the new screen opens, so no
                        // earlier player's data is left in it.
                        Common.playerJSONArray = null;
                        startPlayerActivity(getItem(position));
                        ((TeamActivity) context).showFullScreenAdView();
                    }
                }
        );
    }

    private void startPlayerActivity(TeamScorer teamScorer) {
        Intent playerActivityIntent = new Intent(context, PlayerActivity.class);
        playerActivityIntent.putExtra("playerID", teamScorer.scorerID);
        playerActivityIntent.putExtra("playerName", teamScorer.scorerName);
        // The same request code goes in the extras and to startActivityForResult, which is called
        // on the TeamActivity so the result returns there.
        playerActivityIntent.putExtra("requestCode", IntentRequestCodes.PLAYER_DETAILS.getRequestCode());
        // Despite the key, this carries the logo name, such as "team_12", and not the bare team
        // id.
        playerActivityIntent.putExtra("teamID", teamScorer.teamLogoName);
        playerActivityIntent.putExtra("teamName", teamScorer.teamName);
        ((TeamActivity) context).startActivityForResult(playerActivityIntent, IntentRequestCodes.PLAYER_DETAILS.getRequestCode());
    }
}
