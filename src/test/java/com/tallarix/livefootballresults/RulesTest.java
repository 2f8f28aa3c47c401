/*
 * Unit checks for the app's parsing and helper rules: goal order and scorer lists built from JSON,
 * how JSONThread routes an answer by its tag and pads the league table, local time conversion, and
 * registration query defaults. Further checks cover the choice of team detail array, banner click
 * timing, round tab scroll callbacks and a layout's x-fraction. Most checks use the Robolectric
 * application context. The JSONThread test calls run directly on the test thread, so each answer's
 * effect can be asserted right after. Several tests reset static fields of Common or ClicksCounter
 * first, because those fields keep their values from earlier calls.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {

    static JSONArray json(String text) throws Exception {
        // Lets tests write JSON with single quotes: each ' becomes a double quote and each
        // backtick becomes a single quote, so '90+3`' parses as the minute 90+3'.
        return new JSONArray(text.replace('\'', '"').replace('`', '\''));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void goalsSortByMinuteWithStoppageTimeAfterNinety() throws Exception {
        List<MatchDetails> details = MatchDetails.fromJSON(json("["
                + "{'name':'a','team_id':'1','min':'90+3`','penalty':'0','og':'0'},"
                + "{'name':'b','team_id':'1','min':'90`','penalty':'0','og':'0'},"
                + "{'name':'c','team_id':'2','min':'23`','penalty':'1','og':'0'},"
                + "{'name':'d','team_id':'2','min':'90+1'},{'name':'e','team_id':'1','min':'45'},{'name':'f','team_id':'1'}]"));
        String order = "";
        for (MatchDetails detail : details) {
            order += detail.scorerName;
        }
        // The order fcebda is f (no minute) first, then 23, 45, 90, 90+1 and 90+3. So a stoppage
        // minute sorts after 90 and by its added time.
        assertEquals("fcebda", order);
        // The first entry, f, lacks penalty and og, and both its eventType and og read as 0.
        assertEquals("0 0", details.get(0).eventType + " " + details.get(0).og);

        // A match sent without its scorers has no goals.
        JSONObject match = json("[{'hteam_name':'h','hteam_id':'1','ateam_name':'a','ateam_id':'2','hteam_goals':'0',"
                + "'ateam_goals':'0','date':'2026-12-12 19:00:00','minute':'NA'}]").getJSONObject(0);
        assertEquals(0, MatchDetails.fromJSON(new Match(match).scorersJSONArray).size());
    }

    @Test
    public void scorerListsSkipTheTwoTrailingEntries() throws Exception {
        String scorer = "{'id':'1','name':'a','team_id':'7','tname':'t','total_goals':'3','total_penalties':'1'}";
        // Both scorer lists drop the last two entries of the array. Four entries give two and two
        // entries give none. A single entry also gives none rather than failing.
        JSONArray four = json("[" + scorer + "," + scorer + ",{'name':'total'},{'name':'matches'}]");
        assertEquals(2, Scorer.fromJSON(four).size());
        assertEquals(2, TeamScorer.fromJSON(four).size());
        assertEquals(0, Scorer.fromJSON(json("[{'name':'total'},{'name':'matches'}]")).size());
        assertEquals(0, TeamScorer.fromJSON(json("[" + scorer + "]")).size());
    }

    @Test
    public void jsonThreadRoutesByTagAndPadsTheTableByCount() throws Exception {
        StartActivity activity = startApp();
        // Round 2's matches name two teams that round 1's table lacks: they get zero rows.
        new JSONThread(activity, requests(Common.tableURL + "1", "Table")).run();
        // There are twelve rows, and the two added teams sit last, at index 10 and index 11 with
        // zero points.
        assertEquals(12, Common.tableJSONArray.length());
        assertEquals("Club Nuevo", Common.tableJSONArray.getJSONObject(10).getString("name"));
        assertEquals("0", Common.tableJSONArray.getJSONObject(11).getString("total_points"));
        // The team at index 2 keeps its accented letter after parsing.
        assertEquals("Atl\u00e9tico Norte", Common.tableJSONArray.getJSONObject(2).getString("name"));
        // A team whose id comes as a string is found in the table and not added again.
        JSONObject first = Common.tableJSONArray.getJSONObject(0);
        first.put("id", first.getString("id"));
        // The temporary file holds only the first row, with its id now a string. It is handed to
        // JSONThread as a file: URI in place of a server address.
        File table = File.createTempFile("table", ".json");
        Files.write(table.toPath(), ("[" + first + "]").getBytes("UTF-8"));
        new JSONThread(activity, requests(table.toURI().toString(), "Table")).run();
        // The answer still ends at twelve rows, not thirteen.
        assertEquals(12, Common.tableJSONArray.length());
        table.delete();

        // The shown Matches screen takes its answer; round 3's ten teams match the table's ten.
        new JSONThread(activity, requests(Common.matchesURL + "3", "Matches")).run();
        ListView matches = (ListView) activity.findViewById(R.id.matchesTable);
        assertEquals(5, matches.getAdapter().getCount());
        new JSONThread(activity, requests(Common.tableURL + "2", "Table")).run();
        assertEquals(10, Common.tableJSONArray.length());

        // A later teams answer keeps the chosen teams.
        activity.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE).edit().putString("selectedTeams", "|103|").commit();
        new JSONThread(activity, requests(Common.teamsLink, "teams")).run();
        assertEquals("|103|", activity.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE).getString("selectedTeams", ""));
    }

    /**
     * Wraps one JSONThread.request built from a URL and a tag in the list that the JSONThread
     * constructor takes.
     */
    static List<Map<String, String>> requests(String url, String tag) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(JSONThread.request(url, tag));
        return list;
    }

    @Test
    public void localHourMovesAcrossMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // At GMT+01:00, 23:30 on a year's last day becomes 00:30 on the next year's first day,
        // crossing both day and year. An empty input gives an empty result. The finally block
        // restores the default zone so later tests are not shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            assertEquals("2027-01-01 00:30:00", Common.localHourFromDate("2026-12-31 23:30:00"));
            assertEquals("", Common.localHourFromDate(""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void registrationDefaultsAndKeepsOneUuid() throws Exception {
        // Common is set up with the application context before createQuery is called.
        Common.getInstance(context());
        JSONObject query = Common.createQuery();
        assertEquals("14", query.getString("league"));
        assertEquals("", query.getString("teams"));
        assertEquals("noToken", query.getString("token"));
        assertEquals("android", query.getString("target"));
        assertFalse(query.getString("uuid").isEmpty());
        // A second query returns the same uuid, so the uuid is kept rather than made anew on each
        // call.
        assertEquals(query.getString("uuid"), Common.createQuery().getString("uuid"));
    }

    @Test
    public void teamDetailArraysAreChosenByTheLastSegment() throws Exception {
        JSONArray home = new JSONArray(), all = new JSONArray(), away = new JSONArray();
        // The home array is cleared first, so the check below shows that this call set it. Only a
        // last segment of home, ALL or AWAY picks an array, in either case. The inputs
        // team_5_other and ___ replace none of the three arrays.
        Common.teamMatchesHomeJSONArray = null;
        Common.setupTeamDetailJSON("team_5_home", home);
        Common.setupTeamDetailJSON("x_ALL", all);
        Common.setupTeamDetailJSON("AWAY", away);
        Common.setupTeamDetailJSON("team_5_other", new JSONArray());
        Common.setupTeamDetailJSON("___", new JSONArray());
        assertTrue(Common.teamMatchesHomeJSONArray == home);
        assertTrue(Common.teamMatchesAllJSONArray == all);
        assertTrue(Common.teamMatchesAwayJSONArray == away);
    }

    @Test
    public void bannerClicksSpreadOverMoreThanAMinuteAreNotAbusive() {
        ClicksCounter counter = ClicksCounter.getSharedInstance();
        ClicksCounter.bannerClicks = 0;
        // With bannerClicks at 0, a first click is not abusive.
        assertFalse(counter.isAbusiveClick(context()));
        // Moving bannerClicksStartDate 61 s back makes the window older than a minute. The next
        // two clicks are then not abusive, the count ends at 0, and bannerHidden is never written.
        ClicksCounter.bannerClicksStartDate.add(Calendar.SECOND, -61);
        assertFalse(counter.isAbusiveClick(context()));
        assertFalse(counter.isAbusiveClick(context()));
        assertEquals(0, ClicksCounter.bannerClicks);
        assertFalse(context().getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE).contains("bannerHidden"));
    }

    @Test
    public void roundTabsReportOneScrollStartAndEndPerWeekChange() {
        // A Material components theme is needed to build the tab layout outside an activity.
        RoundTabLayout tabs = new RoundTabLayout(new ContextThemeWrapper(context(), R.style.Theme_MaterialComponents_Light_DarkActionBar));
        final int[] calls = {0, 0};
        tabs.setScrollListener(new ScrollListener() {
            @Override
            public void scrollStarted() {
                calls[0]++;
            }

            @Override
            public void scrollEnded() {
                calls[1]++;
            }
        });
        // Scroll changes before weekHasChanged report nothing.
        tabs.onScrollChanged(10, 0, 0, 0);
        tabs.onScrollChanged(11, 0, 10, 0);
        assertEquals("0 0", calls[0] + " " + calls[1]);
        tabs.weekHasChanged();
        // After weekHasChanged, the moves to 30 and 50 report a single start between them.
        tabs.onScrollChanged(30, 0, 11, 0);
        tabs.onScrollChanged(50, 0, 30, 0);
        assertEquals("1 0", calls[0] + " " + calls[1]);
        // The moves to 51, 80 and 81 then report one end, and no further start.
        tabs.onScrollChanged(51, 0, 50, 0);
        tabs.onScrollChanged(80, 0, 51, 0);
        tabs.onScrollChanged(81, 0, 80, 0);
        assertEquals("1 1", calls[0] + " " + calls[1]);
    }

    @Test
    public void xFractionBeforeLayoutMovesTheScreenAway() {
        CustomLinearLayout layout = new CustomLinearLayout(context());
        layout.setXFraction(0.5f);
        // Before layout has given the view a width, setXFraction parks it at x -9999, and
        // getXFraction reports -9999.
        assertEquals(-9999f, layout.getX(), 0f);
        assertEquals(-9999f, layout.getXFraction(), 0f);
        layout.layout(0, 0, 200, 100);
        layout.setXFraction(0.5f);
        // At a width of 200, a fraction of 0.5 gives x 100 and reads back as 0.5.
        assertEquals(100f, layout.getX(), 0f);
        assertEquals(0.5f, layout.getXFraction(), 0f);
    }
}
