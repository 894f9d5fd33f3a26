/*
 * One-button error dialog; both OK and a back-key cancel end in setActivityCallBack, so the
 * activity learns of the close either way.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.DialogInterface;

/** Tells that the video can't be played; closing it calls the activity back. */
public class ErrorDialog extends ChoiceDialog {
    private CallBack mCallBack;

    public interface CallBack {
        void setActivityCallBack();
    }

    public ErrorDialog(Context context) {
        super(context, R.style.quit, R.string.error_text, R.string.ok, 0);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel is reported as the left choice, the same path as pressing OK.
                onChoice(true);
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onChoice(boolean left) {
        // With no callback set, closing does nothing more.
        if (mCallBack != null) {
            mCallBack.setActivityCallBack();
        }
    }
}
