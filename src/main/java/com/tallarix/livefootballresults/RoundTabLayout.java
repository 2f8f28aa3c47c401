/*
 * A TabLayout that tells a ScrollListener when a horizontal scroll starts and when it settles, but
 * only for scrolls that follow a weekHasChanged() call. onScrollChanged treats a step of less than
 * 3 pixels as the end of the scroll and then clears the week flag. Each week change therefore
 * yields at most one start callback and one end callback.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class RoundTabLayout extends TabLayout {

    boolean isScrolling = false;
    private boolean weekChanged;
    private int scrollEnd = 0;

    public void setScrollEnd(int scrollEnd) {
        this.scrollEnd = scrollEnd;
    }

    public void weekHasChanged() {
        weekChanged = true;
    }

    ScrollListener scrollListener;

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public RoundTabLayout(Context context) {
        super(context);
    }

    public RoundTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void startedScroll() {
        if (this.scrollListener != null) {
            this.scrollListener.scrollStarted();
        }
    }

    public void endedScroll() {
        if (this.scrollListener != null) {
            this.scrollListener.scrollEnded();
        }
    }

    @Override
    protected void onScrollChanged(int currentHorizontalScroll, int currentVerticalScroll, int oldHorizontalScroll, int oldVerticalScroll) {

        if (!isScrolling) {
            isScrolling = true;
            if (weekChanged) {
                startedScroll();
            }
        }

        int diff = currentHorizontalScroll - oldHorizontalScroll;

        // Any step below 3 ends the scroll, including a leftward (negative) step. For example,
        // 100→110 keeps scrolling and 110→112 ends it. A small first step starts and ends the
        // scroll in the same call.
        if (diff < 3 && isScrolling) {
            isScrolling = false;

            if (weekChanged) {
                endedScroll();
                weekChanged = false;
            }
        }

        super.onScrollChanged(currentHorizontalScroll, currentVerticalScroll, oldHorizontalScroll, oldVerticalScroll);
    }
}
