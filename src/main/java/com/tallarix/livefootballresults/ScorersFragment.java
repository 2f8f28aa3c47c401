/*
 * A fragment that shows the top-scorers list with pull-to-refresh. On start it binds
 * Common.scorersJSONArray. On refresh it asks the parent StartActivity to reload the JSON.
 * setupTableWithJSONData stores the array back into Common, then either creates a ScorersAdapter
 * or refills the existing one, and stops the refresh spinner.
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

public class ScorersFragment extends JSONFragment {

    private Fragment mFragment;
    SwipeRefreshLayout swipeLayout;
    StartActivity parentActivity;

    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<>();

    View retView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        retView = inflater.inflate(R.layout.scorers_fragment_layout, container, false);

        // The hosting activity must be a StartActivity, because the refresh calls go through it.
        parentActivity = (StartActivity) getActivity();

        swipeLayout = (SwipeRefreshLayout)retView.findViewById(R.id.pull_to_refresh_scorers);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        return retView;
    }

    private void refreshContent() {

        // Posts the reload to the current thread's looper with zero delay, so it runs after the
        // refresh callback returns.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                parentActivity.isRefreshing(true);
                parentActivity.loadJSONData();
            }
        };
        long delayBeforeLoading = 0;
        handler.postDelayed(runnable, delayBeforeLoading);
    }

    @Override
    public void onStart() {
        super.onStart();

        setupTableWithJSONData(Common.scorersJSONArray);

    }

    @Override
    public void setupTableWithJSONData(JSONArray jsonArray) {

        // With no data cached yet, the list is left as it is until a later call brings data.
        if (jsonArray == null) {
            return;
        }

        populateJSON(jsonArray);

        ListView listView = (ListView) retView.findViewById(R.id.scorersTable);
        // The first data creates the adapter. Later calls clear and refill the same adapter
        // instead of replacing it.
        ScorersAdapter adapter = (ScorersAdapter)listView.getAdapter();
        if (adapter == null) {
            listView.setAdapter(new ScorersAdapter(getActivity(), Scorer.fromJSON(jsonArray)));
        } else {
            adapter.clear();
            adapter.addAll(Scorer.fromJSON(jsonArray));
        }

        // The spinner is stopped only after a pull-to-refresh. A plain onStart bind leaves the
        // parent's refresh state alone.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            parentActivity.isRefreshing(false);
        }
    }

    @Override
    public void populateJSON(JSONArray jsonArray) {
        Common.scorersJSONArray = jsonArray;
        return;
    }

}
