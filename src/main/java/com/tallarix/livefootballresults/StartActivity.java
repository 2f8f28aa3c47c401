/*
 * Runs the league's main screen. onCreate builds the three screen tabs and the round tabs, shows
 * Matches on a fresh start and requests the "league" settings. setupWeeksFromJSON stores the round
 * count and week in Common and selects that round's tab, whose listener sets Common.week and calls
 * loadJSONData; setupAdFromJSON stores ad ids, click limits and qualification colours, then builds
 * the banner and interstitial unless Common.proVersion. populateFragmentsWithLoadedData hands the
 * array held in Common to whichever screen is in the container. The options menu opens a dialog
 * where notification teams are picked, saved and sent.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the league's rounds, the Table / Matches / Scorers screens in one container and
 * the banner area. The league info arrives first and starts the load of the current round.
 */
public class StartActivity extends AppCompatActivity implements ActivityCommon, AdTimerInterstitialListener {

    RoundTabLayout roundsTabLayout;
    TabLayout screensTabLayout;
    ProgressBar progressBar;
    LinearLayout bannerLayout;
    AdView adView;
    InterstitialAd interstitialAd;

    boolean receivedServerResponse;
    /**
     * True while a pull-to-refresh runs: its own spinner shows, so the progress bar stays hidden.
     */
    boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Common.getInstance(getApplicationContext());

        roundsTabLayout = (RoundTabLayout) findViewById(R.id.roundsTabLayout);
        screensTabLayout = (TabLayout) findViewById(R.id.screensTabLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        // Tab tags are the fragment tags, so onTabSelected can pass tab.getTag() straight to
        // showFragment; the tabs are added before the listener, so selecting Matches here does not
        // create a second fragment.
        screensTabLayout.addTab(screensTabLayout.newTab().setText(R.string.Table).setTag(Common.TABLE_FRAGMENT_TAG), false);
        screensTabLayout.addTab(screensTabLayout.newTab().setText(R.string.Matches).setTag(Common.MATCHES_FRAGMENT_TAG), true);
        screensTabLayout.addTab(screensTabLayout.newTab().setText(R.string.Scorers).setTag(Common.SCORERS_FRAGMENT_TAG), false);
        screensTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        roundsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions count from 0 and rounds from 1: the first tab sets week 1, which
                // the round URLs then end with.
                Common.week = tab.getPosition() + 1;
                loadJSONData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After a recreation the fragment manager restores the earlier screen itself, so a new one
        // is placed only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(Common.MATCHES_FRAGMENT_TAG);
        }

        List<Map<String, String>> threadData = new ArrayList<Map<String, String>>();
        // Only the league settings are requested here; the round's downloads wait until a week is
        // known and its tab is selected.
        threadData.add(JSONThread.request(Common.settingsSVC, "league"));
        new Thread(new JSONThread(this, threadData)).start();
    }

    /**
     * An unknown or null tag falls back to the Matches screen.
     */
    private void showFragment(String tag) {
        JSONFragment fragment;
        if (Common.TABLE_FRAGMENT_TAG.equals(tag)) {
            fragment = new TableFragment();
        } else if (Common.SCORERS_FRAGMENT_TAG.equals(tag)) {
            fragment = new ScorersFragment();
        } else {
            fragment = new MatchesFragment();
        }
        // replace drops the screen already in the container and registers the new one under tag,
        // which populateFragmentsWithLoadedData reads back to choose the array.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit();
    }

    public void setupLeagueName(String name) {
        getSupportActionBar().setTitle(name);
    }

    public void setupSeasonTitle(String season) {
        getSupportActionBar().setSubtitle(season);
    }

    /**
     * One round tab per round; selecting the current one loads its data.
     */
    public void setupWeeksFromJSON(JSONObject json) {
        // A missing or malformed key ends the block at that read and keeps the earlier Common
        // values for that key and the ones after it; isPlayOff is true only for the exact string
        // "1".
        try {
            Common.numberOfWeeks = json.getInt("weeks");
            Common.week = json.getInt("week");
            Common.isPlayOff = json.getString("playoff").equals("1");
        } catch (JSONException ex) {
        }

        // Rebuilding from scratch keeps tabs from doubling when settings arrive again, and tabs
        // are added unselected so no round loads while they are created.
        roundsTabLayout.removeAllTabs();
        for (int i = 1; i <= Common.numberOfWeeks; i++) {
            roundsTabLayout.addTab(roundsTabLayout.newTab().setText(getString(R.string.round, i)), false);
        }
        // Week 5 picks the tab at index 4; a week outside 1 to numberOfWeeks gives null and no
        // round loads. The rebuilt tabs have none selected, so select() fires onTabSelected and
        // with it loadJSONData; weekHasChanged runs before that.
        TabLayout.Tab currentWeek = roundsTabLayout.getTabAt(Common.week - 1);
        if (currentWeek != null) {
            roundsTabLayout.weekHasChanged();
            currentWeek.select();
        }
    }

    public void setupAdFromJSON(JSONObject json) {
        try {
            Common.bannerID = json.getString("banner_id");
            Common.interstitialID = json.getString("interstitial_id");
            ClicksCounter.adTime = json.getInt("ad_time");
            ClicksCounter.adClicks = json.getInt("ad_clicks");

            // Each key of "colors" is copied with its colour string into a new map, which replaces
            // Common.qualificationColors only if every read above succeeded.
            JSONObject colors = json.getJSONObject("colors");
            Map<String, String> qualificationColors = new HashMap<String, String>();
            Iterator<String> positions = colors.keys();
            while (positions.hasNext()) {
                String position = positions.next();
                qualificationColors.put(position, colors.getString(position));
            }
            Common.qualificationColors = qualificationColors;
        } catch (JSONException ex) {
        }

        // In the pro build no banner or interstitial is made, so interstitialAd stays null and
        // showFullScreenAdViewByTimer does nothing.
        if (Common.proVersion) {
            return;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The id just read is used; if that read failed, bannerID keeps whatever Common held
        // before.
        adView.setAdUnitId(Common.bannerID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Each banner click goes to ClicksCounter; when it reports the click as abusive,
                // the whole banner area is hidden.
                if (ClicksCounter.getSharedInstance().isAbusiveClick(StartActivity.this)) {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        });
        bannerLayout.addView(adView);
        adView.loadAd(AdmobSingleton.getInstance().getAdRequest());

        interstitialAd = ClicksCounter.getSharedInstance().loadInterstitialAd(this);
    }

    /**
     * Downloads the teams and the selected round's matches, table and scorers, in the order
     * JSONThread relies on.
     */
    public void loadJSONData() {
        startRefreshing();
        List<Map<String, String>> threadData = new ArrayList<Map<String, String>>();
        threadData.add(JSONThread.request(Common.teamsLink, "teams"));
        // The week is joined into the URLs now, so changing Common.week after this call does not
        // change what this thread downloads.
        threadData.add(JSONThread.request(Common.matchesURL + Common.week, Common.MATCHES_FRAGMENT_TAG));
        threadData.add(JSONThread.request(Common.tableURL + Common.week, Common.TABLE_FRAGMENT_TAG));
        threadData.add(JSONThread.request(Common.scorersURL + Common.week, Common.SCORERS_FRAGMENT_TAG));
        new Thread(new JSONThread(this, threadData)).start();
    }

    @Override
    public void populateFragmentsWithLoadedData() {
        // Only the screen now in the container is filled; the other arrays stay in Common until
        // their tab creates a new fragment, which then gets its own call. An untagged or Matches
        // fragment receives matchesJSONArray.
        JSONFragment fragment = (JSONFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Nothing to fill while the container holds no fragment.
        if (fragment == null) {
            return;
        }
        if (Common.TABLE_FRAGMENT_TAG.equals(fragment.getTag())) {
            fragment.setupTableWithJSONData(Common.tableJSONArray);
        } else if (Common.SCORERS_FRAGMENT_TAG.equals(fragment.getTag())) {
            fragment.setupTableWithJSONData(Common.scorersJSONArray);
        } else {
            fragment.setupTableWithJSONData(Common.matchesJSONArray);
        }
    }

    public void startRefreshing() {
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void endRefreshing() {
        progressBar.setVisibility(View.GONE);
        // Kit images saved meanwhile show once the shown rows are drawn again.
        int[] lists = {R.id.matchesTable, R.id.tableTable, R.id.scorersTable};
        // Lists of screens not shown are not found and give null, and lists without an adapter are
        // skipped; the others are told their data changed so their rows are drawn again.
        for (int id : lists) {
            ListView list = (ListView) findViewById(id);
            if (list != null && list.getAdapter() != null) {
                ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Affects only later startRefreshing calls; a progress bar already visible stays until
     * endRefreshing.
     */
    public void isRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setReceivedServerResponse(boolean receivedServerResponse) {
        this.receivedServerResponse = receivedServerResponse;
    }

    public void showFullScreenAdView() {
        // Hands the click and the interstitial, null in the pro build, to ClicksCounter.
        ClicksCounter.getSharedInstance().countAdClick(interstitialAd);
    }

    @Override
    public void showFullScreenAdViewByTimer() {
        // The timer can fire before the ad has loaded or when none exists; that tick then shows
        // nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared timer gets this activity as listener and is restarted on every resume and
        // stopped again in onPause, so it runs only while this screen is in front.
        AdTimer adTimer = AdTimer.getAdTimerInstance();
        adTimer.setNotificationListener(this);
        adTimer.restartAdTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdTimer.getAdTimerInstance().stopAdTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notifications) {
            showNotificationsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the table's teams with their notification choice; OK stores and sends the choice.
     */
    private void showNotificationsDialog() {
        // The team list comes from the table array, so before the first table answer the menu item
        // does nothing.
        if (Common.tableJSONArray == null) {
            return;
        }
        // The same list backs the adapter and the OK handler, so sendNotification flags changed
        // through the adapter are exactly what OK reads.
        final ArrayList<TableTeam> teams = TableTeam.fromJSONSorted(Common.tableJSONArray);
        new AlertDialog.Builder(this)
                .setTitle(R.string.notifications)
                .setAdapter(new PushNotificationsAdapter(this, teams), null)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds "|id|" entries joined by commas: teams 101 and 103 picked give
                        // "|101|,|103|", and nothing picked gives an empty string.
                        StringBuilder selectedTeams = new StringBuilder();
                        for (TableTeam team : teams) {
                            if (team.sendNotification) {
                                if (selectedTeams.length() > 0) {
                                    selectedTeams.append(",");
                                }
                                selectedTeams.append("|" + team.teamID + "|");
                            }
                        }
                        // Saved per league under "liveFootballResults" plus Common.league; commit
                        // writes synchronously, so the value is stored before the query is built
                        // and sent.
                        getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE).edit()
                                .putString("selectedTeams", selectedTeams.toString()).commit();
                        Common.sendJSONData(Common.createQuery());
                    }
                })
                .show();
    }
}
