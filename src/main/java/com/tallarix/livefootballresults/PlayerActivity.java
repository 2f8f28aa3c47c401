/*
 * Shows the matches one player scored in, seen from his team. onCreate reads the player name, team
 * name and team id from the intent into the action bar and field, then starts one JSONThread with
 * a single request tagged "player" on the player's details link. setupTableWithJSONData turns the
 * array into TeamMatch rows for that team, and endRefreshing hides the spinner.
 */
package com.tallarix.livefootballresults;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The matches in which one player scored, seen from his team.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * The "teamID" extra holds "team_" and the id.
     */
    String teamID;
    ListView playerMatchesTable;
    ProgressBar progressBar;
    boolean receivedServerResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getSupportActionBar().setTitle(getIntent().getStringExtra("playerName"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("teamName"));
        teamID = getIntent().getStringExtra("teamID");
        playerMatchesTable = (ListView) findViewById(R.id.playerMatchesTable);
        progressBar = (ProgressBar) findViewById(R.id.playerProgressBar);

        List<Map<String, String>> threadData = new ArrayList<Map<String, String>>();
        threadData.add(JSONThread.request(Common.playerDetailsLink + getIntent().getStringExtra("playerID"), "player"));
        new Thread(new JSONThread(this, threadData)).start();
    }

    public void setupTableWithJSONData(JSONArray jsonArray) {
        // Keeps what follows the first underscore, so "team_7" gives "7", the bare id that
        // TeamMatch compares with homeTeamID to pick W, D or L; with no underscore indexOf gives
        // -1 and the whole string is kept.
        String id = teamID.substring(teamID.indexOf("_") + 1);
        playerMatchesTable.setAdapter(new TeamMatchesAdapter(this, TeamMatch.fromJSON(jsonArray, id)));
    }

    public void endRefreshing() {
        progressBar.setVisibility(View.GONE);
    }

    public void setReceivedServerResponse(boolean receivedServerResponse) {
        this.receivedServerResponse = receivedServerResponse;
    }
}
