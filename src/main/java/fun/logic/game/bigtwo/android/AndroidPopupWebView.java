/*
 * A full-screen dialog holding a WebView, with a centered spinner and a close button layered above
 * it in one FrameLayout. The constructor builds the views, onCreate installs the layout and
 * stretches the window, and show(String) loads a URL before displaying the dialog. The
 * WebChromeClient's progress callbacks toggle the spinner, and a page closing its own window
 * dismisses the dialog. The close button stays hidden for about three seconds after construction.
 */
package fun.logic.game.bigtwo.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class AndroidPopupWebView extends Dialog {
    private FrameLayout nMainLayout = null;
    private WebView nWebView = null;
    private ProgressBar nProgressBar = null;
    private ImageView nClose = null;

    @SuppressLint("SetJavaScriptEnabled")
    public AndroidPopupWebView (Context context) {
        super(context);

        // The spinner shows while progress is below 99 and hides at 99 or 100; for example
        // progress 50 keeps it visible.
        WebChromeClient wcc = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 99){
                    showProgress(true);
                } else {
                    showProgress(false);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                dismiss();
            }
        };

        nMainLayout = new FrameLayout(context);
        nMainLayout.removeAllViews();

        nWebView = new WebView(context);
        nWebView.getSettings().setJavaScriptEnabled(true);
        nWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        nWebView.getSettings().setSupportMultipleWindows(true);
        nWebView.setWebChromeClient(wcc);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        nWebView.setWebViewClient(new WebViewClient());

        FrameLayout.LayoutParams oLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FrameLayout draws children in the order added, so the spinner and close button sit on
        // top of the WebView.
        nMainLayout.addView(nWebView, oLayoutParams);

        nProgressBar = new ProgressBar(context);
        nProgressBar.setIndeterminate(true);
        FrameLayout.LayoutParams oLayoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oLayoutParams2.gravity = Gravity.CENTER;
        nMainLayout.addView(nProgressBar, oLayoutParams2);

        nClose = new ImageView(context);
        nClose.setImageResource(R.drawable.ic_close);
        nClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams oLayoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oLayoutParams3.gravity = Gravity.TOP | Gravity.END;
        nMainLayout.addView(nClose, oLayoutParams3);

        // onPreExecute hides the button on the UI thread, the background step sleeps 3000 ms, and
        // onPostExecute shows it again; the timer starts at construction, not at show.
        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected void onPreExecute() {
                nClose.setVisibility(View.GONE);
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                nClose.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(nMainLayout);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = this.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width and height
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void showProgress(boolean show){
        if (nProgressBar != null) {
            if (show) {
                nProgressBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the spinner's layout space instead of collapsing it.
                nProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void show(String url) {
        // Loading starts before the dialog appears, and onCreate has set the content view by the
        // time the page is displayed.
        nWebView.loadUrl(url);
        this.show();
    }
}
