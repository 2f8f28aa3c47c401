/*
 * Follows taps from the main screens into the team and player screens. Each tap starts a detail
 * activity for a result, with ids and names as extras and a request code from IntentRequestCodes.
 * TeamActivity and PlayerActivity are then built with that same intent. The test waits until their
 * progress bar is gone. Then it checks their lists: team match results, scores and kick-off times,
 * filtering by the home, away and all tabs, team scorers, and a player's matches.
 */
package com.tallarix.livefootballresults;

import static com.tallarix.livefootballresults.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TeamAndPlayerTest extends AppTest {

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh view at the position instead of reading the ListView's
        // children, so items not laid out on screen can still be checked.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void teamTapOpensItsMatchesAndScorers() throws Exception {
        StartActivity start = startApp();
        ListView matches = (ListView) start.findViewById(R.id.matchesTable);
        row(matches, 0).findViewById(R.id.awayTeamLayout).performClick();
        // Reading the start back with getNextStartedActivityForResult shows the tap used a result
        // request and not a plain start.
        ShadowActivity.IntentForResult fromMatch = shadowOf(start).getNextStartedActivityForResult();
        assertEquals("103", fromMatch.intent.getStringExtra("teamID"));
        assertEquals(IntentRequestCodes.MATCHES_TEAM_DETAILS.getRequestCode(), fromMatch.requestCode);

        // Screen tab 0 shows the table list used below.
        selectScreen(start, 0);
        ListView table = (ListView) start.findViewById(R.id.tableTable);
        row(table, 7).findViewById(R.id.tableItemLayout).performClick();
        ShadowActivity.IntentForResult fromTable = shadowOf(start).getNextStartedActivityForResult();
        Intent intent = fromTable.intent;
        assertEquals(TeamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("teamID"));
        assertEquals("Sierra Azul", intent.getStringExtra("teamName"));
        // The request code travels twice: as an extra inside the intent and as the code given with
        // the start.
        assertEquals(IntentRequestCodes.TABLE_TEAM_DETAILS.getRequestCode(), intent.getIntExtra("requestCode", 0));
        assertEquals(IntentRequestCodes.TABLE_TEAM_DETAILS.getRequestCode(), fromTable.requestCode);

        // Building TeamActivity from the captured intent gives it exactly the extras the tap
        // produced.
        final TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold before the lists are read: team scorers stored in
                // Common, and the progress bar hidden.
                return Common.teamScorersJSONArray != null && team.progressBar.getVisibility() == View.GONE;
            }
        });
        assertEquals("Sierra Azul", team.getSupportActionBar().getTitle());
        ListView list = (ListView) team.findViewById(R.id.teamMatchesTable);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("L", text(row(list, 0), R.id.teamMatchResult));
        assertEquals("2 - 1", text(row(list, 0), R.id.teamMatchScore));
        assertEquals("D", text(row(list, 1), R.id.teamMatchResult));
        // The third match has no result letter, and its score cell shows a two-digit hh:mm time
        // instead of goals.
        assertEquals("", text(row(list, 2), R.id.teamMatchResult));
        assertEquals(true, text(row(list, 2), R.id.teamMatchScore).matches("\\d\\d:\\d\\d"));

        TabLayout tabs = (TabLayout) team.findViewById(R.id.home_away_all_Layout);
        // Tab 1 leaves the one match where the team plays at home, and tab 2 leaves the two where
        // it plays away. The same ListView's adapter count changes with each tab.
        tabs.getTabAt(1).select();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sierra Azul", text(row(list, 0), R.id.teamMatchHomeName));
        tabs.getTabAt(2).select();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sierra Azul", text(row(list, 1), R.id.teamMatchAwayName));

        ListView scorers = (ListView) team.findViewById(R.id.scorersTableTeam);
        assertEquals(2, scorers.getAdapter().getCount());
        assertEquals("Mateo Ruiz", text(row(scorers, 0), R.id.scorerNameTeam));
        assertEquals("2", text(row(scorers, 0), R.id.scorerGoalsTeam));

        row(scorers, 1).findViewById(R.id.scorersItemLayoutTeam).performClick();
        ShadowActivity.IntentForResult player = shadowOf(team).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals("1022", player.intent.getStringExtra("playerID"));
        // From a scorer row, the team id is passed with a team_ prefix, unlike the plain 102 sent
        // from the table row.
        assertEquals("team_102", player.intent.getStringExtra("teamID"));
        assertEquals(IntentRequestCodes.PLAYER_DETAILS.getRequestCode(), player.requestCode);
    }

    @Test
    public void scorerTapOpensThePlayersMatches() throws Exception {
        StartActivity start = startApp();
        selectScreen(start, 2);
        ListView scorers = (ListView) start.findViewById(R.id.scorersTable);
        row(scorers, 0).findViewById(R.id.scorersItemLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals("1061", intent.getStringExtra("playerID"));
        // From the scorers screen, the extras carry player and team names as well as ids.
        // PlayerActivity shows them as its title and subtitle.
        assertEquals("Hugo Cruz", intent.getStringExtra("playerName"));
        assertEquals("team_106", intent.getStringExtra("teamID"));
        assertEquals("Deportivo Luna", intent.getStringExtra("teamName"));
        assertEquals(IntentRequestCodes.SCORERS_DETAILS.getRequestCode(), started.requestCode);

        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the progress bar is waited on here; no Common field is checked.
                return player.progressBar.getVisibility() == View.GONE;
            }
        });
        assertEquals("Hugo Cruz", player.getSupportActionBar().getTitle());
        assertEquals("Deportivo Luna", player.getSupportActionBar().getSubtitle());
        ListView list = (ListView) player.findViewById(R.id.playerMatchesTable);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("2026-12-05", text(first, R.id.teamMatchDate));
        assertEquals("Real Costa", text(first, R.id.teamMatchHomeName));
        assertEquals("1 - 3", text(first, R.id.teamMatchScore));
        assertEquals("Deportivo Luna", text(first, R.id.teamMatchAwayName));
        // The result is W because it is seen from the followed team's side, and that team wins 1 -
        // 3 away.
        assertEquals("W", text(first, R.id.teamMatchResult));
        assertEquals("1 - 1", text(row(list, 1), R.id.teamMatchScore));
    }
}
