/*
 * Training-screen page: shows the items of page screenNo in the four cells without new marks, and
 * sends clicks and page turns to TrainingActivity.
 */
package com.example.loseweight;

import java.util.ArrayList;

/** One page of four training items. */
public class TrainingSwitcherItem extends SwitcherPage {
    private final TrainingActivity mActivity;

    public TrainingSwitcherItem(TrainingActivity activity) {
        super(activity, activity::play, activity::nextPage, activity::prevPage);
        mActivity = activity;
    }

    public void setNext(int screenNo, ArrayList<TrainingActivity.DataItem> items) {
        int first = screenNo * TrainingActivity.NUMBER_PER_SCREEN;
        int count = fill(items.size() - first);
        for (int i = 0; i < count; i++) {
            TrainingActivity.DataItem item = items.get(first + i);
            showCell(i, item.name, item.pic, mActivity.mOptions, false);
        }
    }

    /**
     * Backward fills the same as forward; only screenNo decides the content.
     */
    public void setprev(int screenNo, ArrayList<TrainingActivity.DataItem> items) {
        setNext(screenNo, items);
    }
}
