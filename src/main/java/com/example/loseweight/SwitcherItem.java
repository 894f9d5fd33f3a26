/*
 * Main-screen page that fills the four cells with the videos of page screenNo, showing a cell's
 * new mark when the JSON flag map holds the string true under its name. Clicks and page turns go
 * to MainActivity's play, nextPage and prevPage.
 */
package com.example.loseweight;

import com.example.loseweight.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** One page of four videos of the main screen, each with its "new" mark. */
public class SwitcherItem extends SwitcherPage {
    private final MainActivity mActivity;
    private final JsonUtils mJsonUtils;

    public SwitcherItem(MainActivity activity) {
        super(activity, activity::play, activity::nextPage, activity::prevPage);
        mActivity = activity;
        mJsonUtils = new JsonUtils(activity);
    }

    public void setNext(int screenNo, ArrayList<MainActivity.DataItem> items) {
        // Read again on every fill; a null map leaves all new marks hidden.
        HashMap<String, String> newFlags = mJsonUtils.parseJson();
        int first = screenNo * MainActivity.NUMBER_PER_SCREEN;
        // Items from first on, capped at four by fill; a page past the end shows no cells.
        int count = fill(items.size() - first);
        for (int i = 0; i < count; i++) {
            MainActivity.DataItem item = items.get(first + i);
            boolean isNew = newFlags != null && "true".equals(newFlags.get(item.name));
            showCell(i, item.name, item.pic, mActivity.mOptions, isNew);
        }
    }

    public void setprev(int screenNo, ArrayList<MainActivity.DataItem> items) {
        setNext(screenNo, items);
    }
}
