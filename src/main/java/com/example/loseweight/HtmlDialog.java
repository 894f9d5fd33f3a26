/*
 * Dialog holding a WebView that loads the given url once, when the dialog is first created.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at url. */
public class HtmlDialog extends Dialog {
    private final String mUrl;

    public HtmlDialog(Context context, int theme, String url) {
        super(context, theme);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_dialog);
        WebView webView = (WebView) findViewById(R.id.webview);
        // With its own WebViewClient set, links followed in the page load in this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
    }
}
