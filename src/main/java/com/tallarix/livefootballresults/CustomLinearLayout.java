/*
 * LinearLayout whose horizontal position is read and set as a fraction of its own width.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        final int width = getWidth();
        // Before layout the width is 0, so the raw x comes back instead of a division by zero.
        return width == 0 ? getX() : getX() / width;
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // E.g. a width of 400 and a fraction of -1 give x = -400, just off the left edge; with no
        // width yet, -9999 parks the view off screen.
        setX((width > 0) ? xFraction * width : -9999);
    }
}
