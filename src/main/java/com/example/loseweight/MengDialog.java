/*
 * Two-button quit prompt; the left button resumes through onContinue, the right one quits through
 * onQuit of the owning MainActivity.
 */
package com.example.loseweight;

import android.content.Context;

/** The quit dialog of the main screen: continue or quit. */
public class MengDialog extends ChoiceDialog {
    private final MainActivity mActivity;

    public MengDialog(Context context, int theme) {
        super(context, theme, R.string.quit_text, R.string.quit_continue, R.string.quit_quit);
        // Throws unless the dialog is built with a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    protected void onChoice(boolean left) {
        if (left) {
            mActivity.onContinue();
        } else {
            mActivity.onQuit();
        }
    }
}
