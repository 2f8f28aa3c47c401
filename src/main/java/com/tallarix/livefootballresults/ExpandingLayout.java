package com.tallarix.livefootballresults;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The part of a match row that holds its goal events. It reports its height to the match it
 * shows, which keeps it so a recycled row opens at the height it had.
 */
public class ExpandingLayout extends RelativeLayout {

    private OnSizeChangedListener mSizeChangedListener;
    private int mExpandedHeight = -1;

    public ExpandingLayout(Context context) {
        super(context);
    }

    public ExpandingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A known height is the least the open row takes until its list is measured again.
        if (getMeasuredHeight() < mExpandedHeight) {
            setMeasuredDimension(getMeasuredWidth(), mExpandedHeight);
        }
        if (mSizeChangedListener != null && getVisibility() == View.VISIBLE) {
            mSizeChangedListener.onSizeChanged(getMeasuredHeight());
        }
    }
}
