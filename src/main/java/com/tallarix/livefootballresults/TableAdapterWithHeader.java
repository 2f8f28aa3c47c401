package com.tallarix.livefootballresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * World Cup table: one item per group of four, a "Group A" header over the group's table rows.
 */
public class TableAdapterWithHeader extends ArrayAdapter<JSONArray> {

    Context context;

    public TableAdapterWithHeader(Context context, ArrayList<JSONArray> groups) {
        super(context, 0, groups);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_table_group, parent, false);
        }
        TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
        groupName.setText("Group " + (char) ('A' + position));

        // The group's rows are filled by TableAdapter, so they rank and colour as the table does.
        LinearLayout groupTeams = (LinearLayout) convertView.findViewById(R.id.groupTeams);
        groupTeams.removeAllViews();
        TableAdapter rows = new TableAdapter(context, TableTeam.fromJSON(getItem(position)));
        for (int i = 0; i < rows.getCount(); i++) {
            groupTeams.addView(rows.getView(i, null, groupTeams));
        }
        return convertView;
    }
}
