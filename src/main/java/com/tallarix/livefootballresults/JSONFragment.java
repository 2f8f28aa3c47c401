package com.tallarix.livefootballresults;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

/**
 * A screen that JSONThread fills: it is found by its tag and handed the downloaded array.
 */
public abstract class JSONFragment extends Fragment {

    /**
     * Shows the array; null leaves the screen as it is.
     */
    public abstract void setupTableWithJSONData(JSONArray jsonArray);

    /**
     * Keeps the array in Common so the screen can be rebuilt without a new download.
     */
    public abstract void populateJSON(JSONArray jsonArray);
}
