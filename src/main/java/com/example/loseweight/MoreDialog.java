/*
 * Menu dialog with two entries; a click closes it and then calls MainActivity, prompt for help and
 * downapp for the other entry.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** The more menu of the main screen: help and the recommended apps. */
public class MoreDialog extends Dialog implements View.OnClickListener {
    private final MainActivity mActivity;

    public MoreDialog(Context context, int theme) {
        super(context, theme);
        mActivity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_dialog);
        findViewById(R.id.more_help).setOnClickListener(this);
        findViewById(R.id.more_recommend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.more_help) {
            mActivity.prompt();
        } else {
            mActivity.downapp();
        }
    }
}
