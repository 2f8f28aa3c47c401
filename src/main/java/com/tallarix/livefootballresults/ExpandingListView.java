package com.tallarix.livefootballresults;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The matches list, whose rows open and close their goal events.
 */
public class ExpandingListView extends ListView {

    public ExpandingListView(Context context) {
        super(context);
    }

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens or closes the row's goal events as the adapter has just set match.isExpanded.
     */
    public void simulateItemClick(View row, Match match) {
        match.setExpanded(match.isExpanded);
        View expandingLayout = row.findViewById(R.id.expanding_layout);
        expandingLayout.setVisibility(match.isExpanded() ? View.VISIBLE : View.GONE);
        expandingLayout.requestLayout();
    }
}
