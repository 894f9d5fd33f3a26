/*
 * Builds one dot image per page in the given row, which is cleared first so it holds only these
 * dots, and marks the current page's dot as selected.
 */
package com.example.loseweight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** The page dots under a ViewSwitcher: the current page's dot is the selected one. */
public class AddPoint {
    private final ImageView[] mPoints;

    public AddPoint(Context context, LinearLayout layout, int count) {
        layout.removeAllViews();
        mPoints = new ImageView[count];
        for (int i = 0; i < count; i++) {
            mPoints[i] = new ImageView(context);
            mPoints[i].setImageResource(R.drawable.point);
            mPoints[i].setPadding(6, 0, 6, 0);
            layout.addView(mPoints[i]);
        }
    }

    /**
     * Exactly one dot is selected; a page outside 0 to count-1 leaves every dot unselected.
     */
    public void setCurrentPage(int page) {
        for (int i = 0; i < mPoints.length; i++) {
            mPoints[i].setSelected(i == page);
        }
    }
}
