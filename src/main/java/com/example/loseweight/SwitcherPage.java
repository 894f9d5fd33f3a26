/*
 * Shared by the main and training screens: subclasses call fill and then showCell for each shown
 * cell. Clicks and keys call back through the three callbacks given to the constructor, so the
 * page holds no reference to an activity. The key handling reads mFilled, so the page-turn edge
 * follows whatever fill last set.
 */
package com.example.loseweight;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.IntConsumer;

/**
 * One page of four cells for a ViewSwitcher. The page's view is tagged with the page, a click
 * on a cell plays it, D-pad right on the last filled cell and left on the first turn the page.
 */
public class SwitcherPage {
    public View mScreenView;
    /**
     * The same four views as mCells, in order.
     */
    public View l1, l2, l3, l4;
    private final View[] mCells;
    /**
     * Number of shown cells, set by fill; 0 before the first fill, when no cell equals -1, so
     * right never turns the page until then.
     */
    private int mFilled;

    private final IntConsumer mPlay;
    private final Runnable mNextPage;
    private final Runnable mPrevPage;

    protected SwitcherPage(Context context, IntConsumer play, Runnable nextPage, Runnable prevPage) {
        mPlay = play;
        mNextPage = nextPage;
        mPrevPage = prevPage;
        // Inflated with no parent, so the layout's root keeps no layout params of its own.
        mScreenView = LayoutInflater.from(context).inflate(R.layout.switcher_item, null);
        mScreenView.setTag(this);
        l1 = mScreenView.findViewById(R.id.l1);
        l2 = mScreenView.findViewById(R.id.l2);
        l3 = mScreenView.findViewById(R.id.l3);
        l4 = mScreenView.findViewById(R.id.l4);
        mCells = new View[] { l1, l2, l3, l4 };
        for (int i = 0; i < mCells.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int cell = i;
            mCells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlay.accept(cell);
                }
            });
            mCells[i].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down acts; key-up passes through, so one press turns one page.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    // e.g. with 3 filled cells, right on cell 2 turns the page, while right on
                    // cells 0 and 1 moves focus as usual.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && cell == mFilled - 1) {
                        mNextPage.run();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && cell == 0) {
                        mPrevPage.run();
                        return true;
                    }
                    // Other keys, and left or right away from the edges, return false so normal
                    // focus search runs.
                    return false;
                }
            });
        }
    }

    /** Shows the first count cells and hides the others; returns how many are shown. */
    protected int fill(int count) {
        // Clamped to 0 to 4: a negative count, as for a page past the list's end, shows nothing,
        // and 7 shows four.
        mFilled = Math.max(0, Math.min(count, mCells.length));
        for (int i = 0; i < mCells.length; i++) {
            // INVISIBLE rather than GONE keeps hidden cells' space, so shown cells stay where they
            // are.
            mCells[i].setVisibility(i < mFilled ? View.VISIBLE : View.INVISIBLE);
        }
        return mFilled;
    }

    protected void showCell(int cell, String name, String pic, DisplayImageOptions options,
            boolean isNew) {
        // cell must be 0 to 3 or this throws; fill's result tells which cells are shown.
        View view = mCells[cell];
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ImageLoader.getInstance().displayImage(pic, (ImageView) view.findViewById(R.id.pic), options);
        view.findViewById(R.id.newmark).setVisibility(isNew ? View.VISIBLE : View.GONE);
    }
}
