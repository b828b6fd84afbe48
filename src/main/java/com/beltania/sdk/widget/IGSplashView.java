/*
 * Builds a full-screen dialog once, with a WebView filling a FrameLayout and a close image pinned
 * to the top right corner above it. show(url) points that same WebView at a new address and then
 * opens the dialog, so each later call reuses the view and does not rebuild the layout.
 */
package com.beltania.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltania.common.util.Res;

/**
 * The promotion page that the login screen shows every few logins: a full-screen web page with a
 * close button.
 */
public class IGSplashView extends Dialog {
    private final WebView mWebView;

    public IGSplashView(Activity context) {
        // The full-screen theme with no title bar lets the web page take the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(context);
        mWebView = new WebView(context);
        layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(context);
        close.setImageResource(Res.getResid("ig_sdk_res_close", Res.Type.drawable));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the dialog; the WebView stays a field, so the next
                // show(url) loads into it again.
                dismiss();
            }
        });
        // The close image is added after the web view, so the FrameLayout draws it on top of the
        // page.
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setContentView(layout);
    }

    /**
     * Loads the page and shows it.
     */
    public void show(String url) {
        // Loading is started before the dialog opens, so the page is already requested when it
        // appears.
        mWebView.loadUrl(url);
        show();
    }
}
