/*
 * A web-view dialog for the shop page; everything comes from HtmlDialog.
 */
package com.example.loseweight;

import android.content.Context;

/** The shop page. */
public class BuyDialog extends HtmlDialog {

    public BuyDialog(Context context, int theme, String url) {
        super(context, theme, url);
    }
}
