/*
 * Base for the app's choice dialogs. The subclass passes string resources for the message and the
 * buttons, and onCreate lays them out in the quit_dialog layout. A click closes the dialog, then
 * onChoice tells whether the left button was pressed.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** A message with one or two buttons; a button closes the dialog and reports the choice. */
public abstract class ChoiceDialog extends Dialog implements View.OnClickListener {
    private final int mText;
    private final int mLeft;
    private final int mRight;

    /** right is 0 for a dialog with one button. */
    protected ChoiceDialog(Context context, int theme, int text, int left, int right) {
        super(context, theme);
        mText = text;
        mLeft = left;
        mRight = right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit_dialog);
        ((TextView) findViewById(R.id.dialog_text)).setText(mText);
        Button left = (Button) findViewById(R.id.button_left);
        left.setText(mLeft);
        left.setOnClickListener(this);
        Button right = (Button) findViewById(R.id.button_right);
        // A right resource of 0 hides the button rather than setting it to an empty text.
        if (mRight == 0) {
            right.setVisibility(View.GONE);
        } else {
            right.setText(mRight);
            right.setOnClickListener(this);
        }
        // The left button takes focus first, so a remote's OK key picks the left choice.
        left.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Dismissed before onChoice, so a subclass that quits or opens another dialog does so with
        // this one already closed.
        dismiss();
        onChoice(v.getId() == R.id.button_left);
    }

    protected abstract void onChoice(boolean left);
}
