/*
 * Drives StartActivity against the FootballApi server that AppTest starts, checking what each main
 * screen shows after the first round loads. Each test calls startApp, then reads rows through the
 * adapters' getView or the list's laid-out children, taps tabs, rows and dialog buttons, and waits
 * with idleUntil while downloads finish on other threads. Besides row content, it checks that
 * another round reloads all three arrays, that pull-to-refresh reloads each screen with the
 * progress bar hidden, that kit files are saved once and fetched again only when deleted, and that
 * notification teams are saved in preferences and posted.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the child with that id.
     */
    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void matchRowsShowScoresAndStatuses() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed so the shown kick-off hour is predictable, and restored in finally so
        // later tests in the same JVM see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            StartActivity activity = startApp();
            ListView list = (ListView) activity.findViewById(R.id.matchesTable);
            // Each row is built with a null convertView, so it is a fresh view whatever rows the
            // ListView has laid out.
            View[] rows = new View[list.getAdapter().getCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = list.getAdapter().getView(i, null, list);
            }
            assertEquals(6, rows.length);

            assertEquals("Sierra Azul", text(rows[0], R.id.homeTeamName));
            assertEquals("Puerto Rojo", text(rows[0], R.id.awayTeamName));
            assertEquals("2", text(rows[0], R.id.homeTeamScore));
            // INVISIBLE rather than GONE: the hour view keeps its space in a row that shows a
            // score.
            assertEquals(View.INVISIBLE, shown(rows[0], R.id.matchHour));

            assertEquals("postp", text(rows[1], R.id.matchHour));
            assertEquals(View.VISIBLE, shown(rows[1], R.id.matchHour));

            assertEquals("LIVE", text(rows[2], R.id.matchDate));
            assertEquals("67'", text(rows[2], R.id.halfTime));
            assertEquals(View.VISIBLE, shown(rows[2], R.id.halfTimeLayout));
            // The rows marked LIVE carry an animation on the hour view; the row at index 4 carries
            // none.
            assertNotNull(rows[2].findViewById(R.id.matchHour).getAnimation());

            assertEquals("LIVE", text(rows[3], R.id.matchDate));
            assertEquals("HT", text(rows[3], R.id.halfTime));
            assertEquals(View.VISIBLE, shown(rows[3], R.id.halfTimeLayout));

            // 19:00 GMT kicks off at 20:00 in GMT+1.
            assertEquals("20:00", text(rows[4], R.id.matchHour));
            assertEquals(View.VISIBLE, shown(rows[4], R.id.matchHour));
            // With no score yet, both goal views show a dash.
            assertEquals("-", text(rows[4], R.id.homeTeamScore));
            assertEquals("-", text(rows[4], R.id.awayTeamScore));
            assertNull(rows[4].findViewById(R.id.matchHour).getAnimation());

            // Rows 0 and 1 prove the backgrounds alternate, starting with the even colour at
            // position 0.
            int even = ((ColorDrawable) rows[0].findViewById(R.id.matchesItemLayout).getBackground()).getColor();
            int odd = ((ColorDrawable) rows[1].findViewById(R.id.matchesItemLayout).getBackground()).getColor();
            assertEquals(activity.getResources().getColor(R.color.even_cell_color), even);
            assertEquals(activity.getResources().getColor(R.color.odd_cell_color), odd);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tapOnMatchMiddleExpandsItsGoalsInMinuteOrder() throws Exception {
        StartActivity activity = startApp();
        ListView list = (ListView) activity.findViewById(R.id.matchesTable);
        // A laid-out child is used, not a fresh getView, so the click goes through the row the
        // list actually holds.
        View row = list.getChildAt(0);

        row.findViewById(R.id.middleView).performClick();
        assertEquals(View.VISIBLE, shown(row, R.id.expanding_layout));
        ListView goals = (ListView) row.findViewById(R.id.scoreDetailsList);
        // Goals come in minute order, with "90+2'" after "88'"; only index 2 shows eventLogoID and
        // only index 1 shows eventLogoID_auto, the rest keep both hidden.
        String[] minutes = {"10'", "40'", "88'", "90+2'"};
        for (int i = 0; i < minutes.length; i++) {
            View goal = goals.getAdapter().getView(i, null, goals);
            assertEquals(minutes[i], text(goal, R.id.scoreDetailsMinute));
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, shown(goal, R.id.eventLogoID));
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, shown(goal, R.id.eventLogoID_auto));
        }
        assertEquals("Luis Campos", text(goals.getAdapter().getView(1, null, goals), R.id.scoreDetailsPlayerName));

        // A second tap on the same row closes it again.
        row.findViewById(R.id.middleView).performClick();
        assertEquals(View.GONE, shown(row, R.id.expanding_layout));

        // The second row has no goals, yet it still opens, with an empty list.
        View noGoals = list.getChildAt(1);
        noGoals.findViewById(R.id.middleView).performClick();
        assertEquals(View.VISIBLE, shown(noGoals, R.id.expanding_layout));
        assertEquals(0, ((ListView) noGoals.findViewById(R.id.scoreDetailsList)).getAdapter().getCount());
    }

    @Test
    public void anotherRoundLoadsItsMatchesTableAndScorers() throws Exception {
        final StartActivity activity = startApp();
        RoundTabLayout rounds = (RoundTabLayout) activity.findViewById(R.id.roundsTabLayout);
        selectScreen(activity, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Cleared so loaded() waits for the new round's scorers, not the ones already held.
        Common.scorersJSONArray = null;
        // Tab 0 is round 1, so the tab listener sets Common.week to 1 and starts the download.
        rounds.getTabAt(0).select();
        idleUntil(loaded(activity));

        assertEquals(1, Common.week);
        // Round 1 has five matches while the startup round has six, which shows the array was
        // replaced.
        assertEquals(5, Common.matchesJSONArray.length());
        assertEquals("101", Common.matchesJSONArray.getJSONObject(0).getString("hteam_id"));
        // In round 1 the first team in the table has played one match.
        assertEquals("1", Common.tableJSONArray.getJSONObject(0).getString("total_matches"));
        ListView list = (ListView) activity.findViewById(R.id.scorersTable);
        // The scorers list shows two fewer rows than the array holds.
        assertEquals(Common.scorersJSONArray.length() - 2, list.getAdapter().getCount());
        assertEquals("Omar Reyes", text(list.getAdapter().getView(1, null, list), R.id.scorerName));
    }

    @Test
    public void tableRanksTeamsPadsMissingOnesAndColoursPlaces() throws Exception {
        StartActivity activity = startApp();
        selectScreen(activity, 0);
        ListView list = (ListView) activity.findViewById(R.id.tableTable);
        // Twelve rows, more than the teams ranked by their results; the teams after them show zero
        // points, as the row at index 10 proves.
        assertEquals(12, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.positionTable));
        assertEquals("Deportivo Luna", text(first, R.id.teamNameTable));
        assertEquals("1 1 0 0 3", text(first, R.id.matchesPlayedTable) + " " + text(first, R.id.winsTable) + " "
                + text(first, R.id.drawsTable) + " " + text(first, R.id.losesTable) + " " + text(first, R.id.pointsTable));
        // Index 10 is shown as position 11, since displayed positions count from 1.
        View padded = list.getAdapter().getView(10, null, list);
        assertEquals("11", text(padded, R.id.positionTable));
        assertEquals("Club Nuevo", text(padded, R.id.teamNameTable));
        assertEquals("0", text(padded, R.id.pointsTable));
        assertEquals("Halcones del Mar", text(list.getAdapter().getView(11, null, list), R.id.teamNameTable));

        int uclq = activity.getResources().getColor(R.color.qualification_uclq);
        int none = activity.getResources().getColor(R.color.qualification_none);
        // Only the first two places take the uclq colour; the third gets the none colour.
        for (int i = 0; i < 3; i++) {
            View box = list.getAdapter().getView(i, null, list).findViewById(R.id.claisifcationBoxLayout);
            assertEquals(i < 2 ? uclq : none, ((GradientDrawable) box.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void scorersListInServerOrder() throws Exception {
        StartActivity activity = startApp();
        selectScreen(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.scorersTable);
        assertEquals(Common.scorersJSONArray.length() - 2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Hugo Cruz", text(first, R.id.scorerName));
        assertEquals("3", text(first, R.id.scorerGoals));
        assertEquals("1", text(first, R.id.scorerPenalties));
        // Scorer rows show a team logo and hide the team name.
        assertEquals(View.GONE, shown(first, R.id.scorerTeamName));
        assertEquals(View.VISIBLE, shown(first, R.id.scorerTeamLogo));
        // The expected name holds accented letters, so this checks they survive the download and
        // the display.
        assertEquals("Jos\u00e9 N\u00fa\u00f1ez", text(list.getAdapter().getView(1, null, list), R.id.scorerName));
    }

    @Test
    public void pullToRefreshReloadsEachScreen() throws Exception {
        StartActivity activity = startApp();
        int[] refreshIds = {R.id.pull_to_refresh_table, R.id.pull_to_refresh_matches, R.id.pull_to_refresh_scorers};
        for (int screen = 0; screen < 3; screen++) {
            selectScreen(activity, screen);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(refreshIds[screen]);
            // The screen's refresh listener is read from SwipeRefreshLayout's private mListener
            // field and called directly, as a swipe would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Both are cleared so the wait below ends only on fresh answers; the matches check
            // then proves each screen's refresh reached the round downloads too.
            Common.matchesJSONArray = null;
            Common.scorersJSONArray = null;
            // Set first so the wait can see the screen's handler turn the spinner off; the
            // activity's progress bar must be GONE at the end.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Common.scorersJSONArray != null && !swipe.isRefreshing();
                }
            });
            assertEquals(6, Common.matchesJSONArray.length());
            assertEquals(View.GONE, activity.progressBar.getVisibility());
        }
    }

    @Test
    public void kitImagesAreFetchedOnceAndShown() throws Exception {
        StartActivity activity = startApp();
        // Kit files sit in the app's files directory, one per team id and colour name.
        File saved = new File(activity.getFilesDir(), "106_purple");
        File deleted = new File(activity.getFilesDir(), "101_white");
        assertTrue(saved.exists() && deleted.exists());
        ListView list = (ListView) activity.findViewById(R.id.matchesTable);
        ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.homeTeamLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());

        // After the reload the kept file must have the same modification time, proving it was not
        // fetched again, while the deleted one must be back.
        long savedAt = saved.lastModified();
        assertTrue(deleted.delete());
        // The pause lets a rewrite of the kept file show a different lastModified.
        Thread.sleep(50);
        Common.scorersJSONArray = null;
        activity.loadJSONData();
        idleUntil(loaded(activity));
        assertTrue(deleted.exists());
        assertEquals(savedAt, saved.lastModified());
        // A row reused for a match whose teams have no kit names keeps no earlier kit.
        Match second = (Match) list.getAdapter().getItem(1);
        // Removes both kit keys of the second match from the league's preferences; passing row 0's
        // view as convertView then checks that the old image is cleared.
        activity.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE).edit()
                .remove("kit" + second.homeTeamID + "_h").remove("kit" + second.awayTeamID + "_a").commit();
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertNull(((ImageView) reused.findViewById(R.id.homeTeamLogo)).getDrawable());
    }

    @Test
    public void favouriteTeamsAreRegisteredAndChosenInTheDialog() throws Exception {
        StartActivity activity = startApp();
        SharedPreferences preferences = activity.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE);
        final String all = "|101|,|102|,|103|,|104|,|105|,|106|,|107|,|108|,|109|,|110|,|111|,|112|";
        // On first start every table team is selected, each as "|id|" joined by commas, and the
        // same string must be posted.
        assertEquals(all, preferences.getString("selectedTeams", ""));
        idleUntil(posted("receivefavteamsa", "\"teams\":\"" + all + "\""));

        // The table array is already loaded, so the menu item opens the dialog instead of
        // returning early.
        shadowOf(activity).clickMenuItem(R.id.notifications);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView teams = dialog.getListView();
        View first = teams.getAdapter().getView(0, null, teams);
        assertEquals("Atl\u00e9tico Norte", text(first, R.id.teamNameNotifications));
        assertEquals(View.VISIBLE, shown(first, R.id.notificationIcon));
        // Tapping the first team's row clears its mark; OK then saves the other eleven.
        first.findViewById(R.id.notificationsItemLayout).performClick();
        assertEquals(View.INVISIBLE, shown(first, R.id.notificationIcon));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String chosen = preferences.getString("selectedTeams", "");
        // Eleven comma-separated entries and no "|101|" show that only the first team was dropped.
        assertEquals(11, chosen.split(",").length);
        assertFalse(chosen.contains("|101|"));
        // The posted body must carry the new string as well.
        idleUntil(posted("receivefavteamsa", "\"teams\":\"" + chosen + "\""));
    }
}
