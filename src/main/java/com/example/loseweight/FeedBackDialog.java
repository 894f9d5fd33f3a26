/*
 * Quit-time survey; either answer is logged as a feedback analytics event, helpful or not_helpful,
 * and then the main activity quits.
 */
package com.example.loseweight;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Asks on quitting whether the app helps, sends the answer, then quits. */
public class FeedBackDialog extends ChoiceDialog {
    private final MainActivity mActivity;

    public FeedBackDialog(Context context, int theme) {
        super(context, theme, R.string.feedback_text, R.string.feedback_yes, R.string.feedback_no);
        // The context must be a MainActivity, or this cast throws.
        mActivity = (MainActivity) context;
    }

    @Override
    protected void onChoice(boolean left) {
        MobclickAgent.onEvent(mActivity, "feedback", left ? "helpful" : "not_helpful");
        mActivity.onQuit();
    }
}
