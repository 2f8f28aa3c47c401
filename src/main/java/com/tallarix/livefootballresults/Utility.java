/*
 * Gives a ListView a fixed height equal to all its rows plus dividers. It takes the row height
 * from a set resource dimension rather than from each row's measured size. A private helper can
 * reapply layout params over a 5000 ms animation.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class Utility {
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean animated, Context context) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Wrap-content RelativeLayout params are set before measuring; they are read back below
        // and only their height is overridden.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);

        int listViewWidth = listView.getWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);

        int totalHeight = 0;
        // Builds a fresh view for each item; a null view adds no height but still counts toward
        // the dividers.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(widthMeasureSpec, 0);
                // Row height comes from a fixed dimension rather than the measured view
                Resources resources = context.getResources();
                float rowHeight = resources.getDimension(Common.showLogos ? R.dimen.team_details_item_height_not_pro : R.dimen.team_details_item_height);
                // Adding a float to the int total truncates at each step: with 60.5px rows the
                // total goes 60, 120, 180 rather than reaching 181.5.
                totalHeight += rowHeight;
            }
        }
        params = listView.getLayoutParams();
        // n rows have n-1 dividers. Five 60px rows with a 1px divider give 300 + 4 = 304, and no
        // rows give 0.
        int height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
    }

    private static void animateExpandableList(final ListView listView, final RelativeLayout.LayoutParams params) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Once started, each animation frame reapplies the same params and requests
                // layout, for 5000 ms.
                listView.setLayoutParams(params);
                listView.requestLayout();
            }
        };

        a.setDuration(5000);
        listView.startAnimation(a);
    }

}
