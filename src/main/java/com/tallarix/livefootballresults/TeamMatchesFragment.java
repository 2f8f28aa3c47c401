/*
 * Shows a team's match list in a ListView with All, Home and Away tabs, filled from three JSON
 * arrays held as static fields on Common. onStart loads the All array, and picking a tab first
 * shows the host activity's full-screen ad and then swaps in the matching array. Rows are built by
 * TeamMatch.fromJSON with the team id, which is kept across recreation through the saved-state
 * bundle. The host activity must be a TeamActivity, since it is cast to one when the view is
 * created.
 */
package com.tallarix.livefootballresults;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TeamMatchesFragment extends JSONFragment {

    TeamActivity parentActivity;
    SwipeRefreshLayout swipeLayout;
    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<>();
    View retView = null;
    /**
     * Passed to TeamMatch.fromJSON on every rebuild of the rows, and saved under the key "teamID"
     * across recreation.
     */
    String teamID;
    private Fragment mFragment;
    private JSONArray matchesJSON;
    private ListView teamMatchesTable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment gets a bundle; on a first start teamID keeps whatever
        // setTeamID gave it.
        if (savedInstanceState != null)
            teamID = savedInstanceState.getString("teamID");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("teamID", teamID);
    }

    public void setTeamID(String teamID) {
        this.teamID = teamID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        retView = inflater.inflate(R.layout.team_matches_fragment_layout, container, false);
        parentActivity = (TeamActivity) getActivity();

        TabLayout tabLayout = retView.findViewById(R.id.home_away_all_Layout);
        // setTabsFromPagerAdapter builds the tabs from the adapter's count and titles, giving All,
        // Home and Away at positions 0 to 2.
        tabLayout.setTabsFromPagerAdapter(new HomeAwayAllPagerAdapter(parentActivity.getSupportFragmentManager()));

        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        // The first tab is selected before the listener is attached, so this initial selection
        // shows no ad and loads nothing; onStart fills the All list instead.
        firstTab.select();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                JSONArray requestedArray = null;
                // Position 1 picks Home and 2 picks Away, matching the titles; any other position
                // leaves the array null, which setupTableWithJSONData ignores.
                switch (tab.getPosition()) {
                    case 0:
                        requestedArray = Common.teamMatchesAllJSONArray;
                        break;
                    case 1:
                        requestedArray = Common.teamMatchesHomeJSONArray;
                        break;
                    case 2:
                        requestedArray = Common.teamMatchesAwayJSONArray;
                        break;
                }
                parentActivity.showFullScreenAdView();
                setupTableWithJSONData(requestedArray);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the current tab again does nothing, so it neither reloads the list nor shows
            // an ad.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return retView;
    }

    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parentActivity.loadJSONData();
            }
        }, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start empties the list and refills it from the All array, whichever tab was chosen
        // before.
        clearTable();
        setupTableWithJSONData(Common.teamMatchesAllJSONArray);
    }

    private void setupTeamDetailTableWithJSONData(JSONArray jsonArray, int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                break;
            case 1:
                Common.teamMatchesAllJSONArray = jsonArray;
                break;
            case 2:
                Common.teamMatchesHomeJSONArray = jsonArray;
                break;
            case 3:
                Common.teamMatchesAwayJSONArray = jsonArray;
                break;
        }
    }

    @Override
    public void setupTableWithJSONData(JSONArray jsonArray) {
        // A null array leaves the current rows untouched.
        if (jsonArray == null)
            return;

        // Stores the ListView in the field that clearTable checks, so clearTable does nothing
        // until this has run once.
        teamMatchesTable = (ListView) retView.findViewById(R.id.teamMatchesTable);

        TeamMatchesAdapter adapter = (TeamMatchesAdapter) teamMatchesTable.getAdapter();
        // The first call creates and attaches the adapter; later calls reuse it, replacing its
        // rows with the new matches.
        if (adapter == null) {
            adapter = new TeamMatchesAdapter(getActivity(), TeamMatch.fromJSON(jsonArray, teamID));
            teamMatchesTable.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(TeamMatch.fromJSON(jsonArray, teamID));
        }

        // Stops a running pull-to-refresh spinner once the new rows are in.
        if (swipeLayout != null && swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
    }

    public void clearTable() {
        if (teamMatchesTable == null)
            return;

        TeamMatchesAdapter adapter = (TeamMatchesAdapter) teamMatchesTable.getAdapter();
        if (adapter == null)
            return;

        adapter.clear();
    }

    @Override
    public void populateJSON(JSONArray json) {
        // Only stores the array; the list changes only when setupTableWithJSONData runs.
        Common.teamMatchesAllJSONArray = json;
    }

    /**
     * Feeds the tab strip its titles and a count of three, and any position outside 0 to 2 gets an
     * empty title; getItem returns null, as no pages are built from it here.
     */
    private class HomeAwayAllPagerAdapter extends FragmentPagerAdapter {

        public HomeAwayAllPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.All);
                case 1:
                    return getString(R.string.Home);
                case 2:
                    return getString(R.string.Away);
            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return null;
        }
    }
}
