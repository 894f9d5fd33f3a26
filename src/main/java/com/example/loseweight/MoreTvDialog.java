/*
 * Plain Dialog that only applies the given theme; it adds no content or behaviour.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;

/** The player's more dialog; the player only closes it when the user leaves. */
public class MoreTvDialog extends Dialog {

    public MoreTvDialog(Context context, int theme) {
        super(context, theme);
    }
}
