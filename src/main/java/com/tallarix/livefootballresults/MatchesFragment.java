/*
 * Shows the match list by binding the JSON array held in Common.matchesJSONArray to a
 * MatchesAdapter, and reloads it on pull-to-refresh. onCreateView has to run before
 * setupTableWithJSONData, because that method finds the list inside retView. onStart redraws from
 * the shared array. A pull asks StartActivity to reload, and when data next comes in through
 * setupTableWithJSONData a running spinner is stopped. The adapter is created once and only
 * refilled on later updates.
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

public class MatchesFragment extends JSONFragment{

    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<>();

    SwipeRefreshLayout swipeLayout;

    View retView = null;

    private JSONArray matchesJSON;
    private Fragment mFragment;

    StartActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        retView = inflater.inflate(R.layout.matches_fragment_layout, container, false);
        parentActivity = (StartActivity)getActivity();

        swipeLayout = (SwipeRefreshLayout)retView.findViewById(R.id.pull_to_refresh_matches);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        return retView;
    }

    /**
     * A Handler created without arguments uses the current thread's looper, so the zero-delay post
     * runs the reload on the next turn of that thread's message loop.
     */
    private void refreshContent(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                parentActivity.isRefreshing(true);
                // load the data
                parentActivity.loadJSONData();

            }
        }, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds from the last stored array; the null check below skips this when nothing has
        // been loaded yet.
        setupTableWithJSONData( Common.matchesJSONArray );
    }

    @Override
    public void setupTableWithJSONData( final JSONArray jsonArray){
        if(jsonArray == null)
            return;

        // The array is stored first so that a later onStart can rebuild the list from it.
        populateJSON(jsonArray);      //save the data for now

        ListView matchesTable = retView.findViewById(R.id.matchesTable);

        // The adapter is created and linked to the list only once; later calls replace its matches
        // in place.
        MatchesAdapter adapter = (MatchesAdapter)matchesTable.getAdapter();
        if(adapter == null){
            adapter = new MatchesAdapter(getActivity(), Match.fromJSON( jsonArray ));
            adapter.setListViewReference(matchesTable);
            matchesTable.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(Match.fromJSON( jsonArray ));
        }

        // The spinner is cleared and the activity told only when a refresh is actually running, so
        // updates not started by a pull leave it untouched.
        if (swipeLayout != null && swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
            parentActivity.isRefreshing(false);
        }
    }

    @Override
    public void populateJSON(JSONArray jsonArray) {
        Common.matchesJSONArray = jsonArray;
    }
}
