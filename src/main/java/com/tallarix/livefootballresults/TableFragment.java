/*
 * A fragment that shows the league table with pull-to-refresh. On start it binds
 * Common.tableJSONArray, and a refresh asks the parent StartActivity to reload the JSON.
 * setupTableWithJSONData stores the new array in Common and fills the list. World cup builds treat
 * the array as a list of group arrays shown with TableAdapterWithHeader and hide the column
 * header. Other builds treat it as team objects shown with TableAdapter. Once data is bound, the
 * refresh spinner stops.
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
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TableFragment extends JSONFragment {

    private Fragment mFragment;
    SwipeRefreshLayout swipeLayout;
    StartActivity parentActivity;

    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<>();

    View retView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        retView = inflater.inflate(R.layout.table_fragment_layout, container, false);

        // The hosting activity must be a StartActivity, because refresh goes through it.
        parentActivity = (StartActivity) getActivity();

        swipeLayout = (SwipeRefreshLayout)retView.findViewById(R.id.pull_to_refresh_table);

        RelativeLayout headerLayout = (RelativeLayout)retView.findViewById(R.id.tableTableHeader);

        // The column header is hidden for world cup builds, which use the grouped adapter instead.
        if (Target.target == Targets.WORLDCUP) {
            headerLayout.setVisibility(View.GONE);
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               refreshContent();
            }
        });

        return retView;
    }

    private void refreshContent() {

        // Posts the reload with zero delay to the current thread's looper, so it runs after
        // onRefresh returns.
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

        setupTableWithJSONData(Common.tableJSONArray);

    }

    @Override
    public void setupTableWithJSONData(JSONArray jsonArray) {

        // With nothing cached yet, the list is left unchanged.
        if (jsonArray == null) {
            return;
        }

        populateJSON(jsonArray);

        ListView listView = (ListView) retView.findViewById(R.id.tableTable);

        if (Target.target == Targets.WORLDCUP) {

            // The cast matches the branch because the target never changes at runtime. World cup
            // lists only ever hold a TableAdapterWithHeader, and other lists a TableAdapter.
            TableAdapterWithHeader adapter = (TableAdapterWithHeader)listView.getAdapter();

            ArrayList<JSONArray> groups = new ArrayList<>();

            try {

                // Every element must itself be an array (one group). A non-array element throws
                // and skips the whole list update, although the spinner is still stopped below.
                for (int i=0; i < jsonArray.length(); i++) {
                    groups.add(jsonArray.getJSONArray(i));
                }

                // The first data creates the adapter. Later data clears and refills it.
                if (adapter == null) {
                    listView.setAdapter(new TableAdapterWithHeader(getActivity(), groups));
                } else {
                    adapter.clear();
                    adapter.addAll(groups);
                }

            } catch (JSONException ex) {

            }


        } else {

            TableAdapter adapter = (TableAdapter)listView.getAdapter();

            // Teams keep the order of the JSON array, and the adapter numbers the ranks from that
            // order.
            if (adapter == null) {
                listView.setAdapter(new TableAdapter(getActivity(), TableTeam.fromJSON(jsonArray)));
            } else {
                adapter.clear();
                adapter.addAll(TableTeam.fromJSON(jsonArray));
            }

        }

        // The spinner is stopped only when a pull-to-refresh started it, and the parent is told
        // that refreshing has ended.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            parentActivity.isRefreshing(false);
        }
    }

    @Override
    public void populateJSON(JSONArray jsonArray) {
        Common.tableJSONArray = jsonArray;
        return;
    }

}
