/*
 * Shows one team's matches above its scorers. onCreate reads the team id and name from the intent,
 * adds both fragments on a fresh start, loads an interstitial unless Common.proVersion, and calls
 * loadJSONData. That clears the four team arrays in Common, shows the progress bar and starts one
 * JSONThread with All, Home, Away and team-scorers requests; populateFragmentsWithLoadedData then
 * gives the All matches and the scorers to the fragments found by their tags, and endRefreshing
 * hides the bar.
 */
package com.tallarix.livefootballresults;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One team: its matches (All / Home / Away) above its scorers. The fragments' tags match no
 * response tag, so JSONThread hands every answer to this activity.
 */
public class TeamActivity extends AppCompatActivity implements ActivityCommon {

    /**
     * Used both when adding the fragments and when finding them again, so fragments restored after
     * a recreation are found by the same tags.
     */
    static final String TEAM_MATCHES_TAG = "TeamMatches";
    static final String TEAM_SCORERS_TAG = "TeamScorers";

    String teamID;
    ProgressBar progressBar;
    InterstitialAd interstitialAd;
    boolean receivedServerResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        teamID = getIntent().getStringExtra("teamID");
        getSupportActionBar().setTitle(getIntent().getStringExtra("teamName"));
        progressBar = (ProgressBar) findViewById(R.id.teamProgressBar);

        // On recreation the fragment manager restores both fragments, so adding them again would
        // stack a second pair in the containers.
        if (savedInstanceState == null) {
            TeamMatchesFragment matchesFragment = new TeamMatchesFragment();
            matchesFragment.setTeamID(teamID);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.teamMatchesContainer, matchesFragment, TEAM_MATCHES_TAG)
                    .add(R.id.teamScorersContainer, new TeamScorersFragment(), TEAM_SCORERS_TAG)
                    .commit();
        }
        if (!Common.proVersion) {
            interstitialAd = ClicksCounter.getSharedInstance().loadInterstitialAd(this);
        }
        loadJSONData();
    }

    public void loadJSONData() {
        // With these cleared, a populate call before the answers arrive passes null, which leaves
        // a screen as it is, rather than the arrays of a team shown earlier.
        Common.teamMatchesAllJSONArray = null;
        Common.teamMatchesHomeJSONArray = null;
        Common.teamMatchesAwayJSONArray = null;
        Common.teamScorersJSONArray = null;
        progressBar.setVisibility(View.VISIBLE);

        List<Map<String, String>> threadData = new ArrayList<Map<String, String>>();
        // The three match requests differ only in the ALL, HOME or AWAY suffix; of these, only the
        // ALL array is handed to a fragment in populateFragmentsWithLoadedData.
        threadData.add(JSONThread.request(Common.teamMatchesLink + teamID + "/ALL", "Matches_ALL"));
        threadData.add(JSONThread.request(Common.teamMatchesLink + teamID + "/HOME", "Matches_HOME"));
        threadData.add(JSONThread.request(Common.teamMatchesLink + teamID + "/AWAY", "Matches_AWAY"));
        threadData.add(JSONThread.request(Common.scorersLink + teamID, "Scorers_TEAM"));
        new Thread(new JSONThread(this, threadData)).start();
    }

    @Override
    public void populateFragmentsWithLoadedData() {
        JSONFragment matchesFragment = (JSONFragment) getSupportFragmentManager().findFragmentByTag(TEAM_MATCHES_TAG);
        JSONFragment scorersFragment = (JSONFragment) getSupportFragmentManager().findFragmentByTag(TEAM_SCORERS_TAG);
        if (matchesFragment != null) {
            matchesFragment.setupTableWithJSONData(Common.teamMatchesAllJSONArray);
        }
        if (scorersFragment != null) {
            scorersFragment.setupTableWithJSONData(Common.teamScorersJSONArray);
        }
    }

    public void endRefreshing() {
        progressBar.setVisibility(View.GONE);
    }

    public void setReceivedServerResponse(boolean receivedServerResponse) {
        this.receivedServerResponse = receivedServerResponse;
    }

    public void showFullScreenAdView() {
        ClicksCounter.getSharedInstance().countAdClick(interstitialAd);
    }
}
