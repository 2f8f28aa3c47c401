/*
 * Shows a team's top scorers in a ListView filled from Common.teamScorersJSONArray, a static array
 * shared with the host TeamActivity. onStart empties the list and rebuilds it from that array.
 * setupTableWithJSONData also writes any non-null array it is given back into that field. The host
 * must be a TeamActivity, and clearTable needs onCreateView to have run first.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TeamScorersFragment extends JSONFragment {

    TeamActivity parentActivity;
    SwipeRefreshLayout swipeLayout;
    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<>();
    View retView = null;
    private Fragment mFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        retView = inflater.inflate(R.layout.team_scorers_fragment_layout, container, false);
        parentActivity = (TeamActivity) getActivity();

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
        clearTable();
        setupTableWithJSONData(Common.teamScorersJSONArray);
    }

    @Override
    public void setupTableWithJSONData(JSONArray jsonArray) {
        // A null array leaves both the rows and the shared array unchanged.
        if (jsonArray == null)
            return;

        // Stores the array first, so the shared field matches what is shown.
        populateJSON(jsonArray);
        ListView scorersTable = (ListView) retView.findViewById(R.id.scorersTableTeam);

        TeamScorersAdapter adapter = (TeamScorersAdapter) scorersTable.getAdapter();
        // The first call attaches a new adapter; later calls swap the rows of the existing one.
        if (adapter == null)
            scorersTable.setAdapter(new TeamScorersAdapter(getActivity(), TeamScorer.fromJSON(jsonArray)));
        else {
            adapter.clear();
            adapter.addAll(TeamScorer.fromJSON(jsonArray));
        }

        if (swipeLayout != null && swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
    }

    public void clearTable() {
        // Reads retView directly, so this must only run after onCreateView has set it.
        ListView scorersTable = (ListView) retView.findViewById(R.id.scorersTableTeam);

        if (scorersTable == null)
            return;

        TeamScorersAdapter adapter = (TeamScorersAdapter) scorersTable.getAdapter();
        if (adapter == null)
            return;

        adapter.clear();
        // Requests a redraw of the now empty list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void populateJSON(JSONArray json) {
        // Only stores the array; the list is not redrawn here.
        Common.teamScorersJSONArray = json;
    }
}
