/*
 * Shows a full-screen dialog whose WebView receives cached maintenance info and a heading as a
 * form POST. The constructor builds the layout, a WebView with a close button on top, and wires
 * its clients. onCreate, run on the first show, installs that layout full screen, and show(url)
 * posts the data and displays the dialog. Links the page opens go to an external browser, short
 * taps are logged as analytics events, and closing either dismisses the dialog or also kills the
 * process, depending on SDK.app_end.
 */
package com.beltania.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.Res;

@SuppressLint("SetJavaScriptEnabled")
public class GameImageSlider extends Dialog {
	private FrameLayout nMainLayout = null;
	private WebView nWebView = null;
	private ProgressBar nProgressBar = null;
	private ImageView close = null;
	Context context1;

	private String      gameHeader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(nMainLayout);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full screen
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(lp);
	}

	public GameImageSlider(Context context,String gameMaintenance) {
		super(context);
		context1=context;
		gameHeader=gameMaintenance;
		WebChromeClient wcc = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress)
			{
				
			}
			public void onCloseWindow(WebView window) {
				GameImageSlider.this.dismiss();
			}
		};
		nMainLayout = new FrameLayout(context);
		nMainLayout.removeAllViews();
		nWebView = new WebView(context);
		nWebView.getSettings().setJavaScriptEnabled(true);
		nWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		nWebView.getSettings().setSupportMultipleWindows(true);
		nWebView.getSettings().setLoadWithOverviewMode(true);
		nWebView.getSettings().setUseWideViewPort(true);
		// Together with overview mode and wide viewport, an initial scale of 1 makes the page open
		// zoomed out to fit the screen width.
		nWebView.setInitialScale(1);
		nWebView.setWebChromeClient(wcc);
		nWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setData(Uri.parse(url));
				getContext().startActivity(browserIntent);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
			{
				Toast.makeText(context, "Error "+description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Cancelling makes the WebView stop loading a page whose certificate has an error.
				handler.cancel();
			}
		});
		
		FrameLayout.LayoutParams oLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		nMainLayout.addView(nWebView, oLayoutParams);

		close = new ImageView(context);
		close.setImageResource(Res.getResid("ig_sdk_res_close", Res.Type.drawable));
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When SDK.app_end is set, closing also kills the app's own process; otherwise
				// only the dialog goes away.
				if(SDK.app_end)
				{
					dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
				else if(!SDK.app_end)
				{
					dismiss();
				}
			}
		});
		
		// Short taps on the page are reported as link clicks to analytics
		nWebView.setOnTouchListener(new View.OnTouchListener()
		{
			public final static int FINGER_RELEASED = 0;
			public final static int FINGER_TOUCHED = 1;
			public final static int FINGER_DRAGGING = 2;
			public final static int FINGER_UNDEFINED = 3;
			
			private int fingerState = FINGER_RELEASED;
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{	
					case MotionEvent.ACTION_DOWN: 
					{
						// m_DownTime is static, so the down time is shared by every instance of
						// this dialog.
						m_DownTime = event.getEventTime();
						break;
					}
			   
					case MotionEvent.ACTION_UP: 
					{
						// A tap counts when the finger lifts within MAX_TOUCH_DURATION ms of going
						// down: down at 5000 and up at 5080 gives 80, which is reported, while up
						// at 5150 gives 150, which is not.
						if (event.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) 
						{
						  // getExtra() may be null when the tap is not on a link, and it is passed
						  // to analytic_event as is; the category is chosen by SDK.app_end.
						  WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
							Console.d("getExtra = "+ hr.getExtra() + "\t\t Type=" + hr.getType());
							if(SDK.app_end)
							{
								SDK.analytic_event((Activity)context1, "InGameMaintenance", hr.getExtra(), "Link Clicked", 1L);
							}
							else
							{
								SDK.analytic_event((Activity)context1, "UnderMaintenance", hr.getExtra(), "Link Clicked", 1L);
							}
						}
						break;
					}
				}
				// Returning false lets the WebView still handle the same touch, so scrolling and
				// link clicks keep working.
				return false;
			}
		});

		FrameLayout.LayoutParams oLayoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		oLayoutParams3.gravity = Gravity.RIGHT | Gravity.TOP;
		// The close button is added after the WebView, so the FrameLayout draws it on top.
		nMainLayout.addView(close, oLayoutParams3);
		close.setVisibility(View.VISIBLE);
		
		
	}
	private static final long MAX_TOUCH_DURATION = 100;
	private static long m_DownTime = 0;
	static final boolean DISABLE_SSL_CHECK_FOR_TESTING = false;

	private void showProgress(boolean show) {
		if(nProgressBar != null) {
			if(show) {
				nProgressBar.setVisibility(View.VISIBLE);
			}  else {
				nProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void show(String url)
	{
		// If getString returns null, postData.getBytes() throws a NullPointerException, so the
		// maintenance info has to be cached before show is called.
		String key = "maintenanceInfo=", postData=CacheVariable.getString(CacheVariable.KEY_MAINTENANCE_AD_INFO, null);
        String bytesEncoded = Base64.encodeToString(postData.getBytes(), Base64.DEFAULT);

        String gameMaintenance = "&gameMaintenanceheading=";
        String gameMaintenanceHeading= Base64.encodeToString(gameHeader.getBytes(), Base64.DEFAULT);

		// The body is form-encoded: each value is Base64-encoded, then Uri.encode escapes '=',
		// '+', '/' and the newline that Base64.DEFAULT appends, so a heading of "Hi" becomes
		// SGk=\n and then SGk%3D%0A.
		String sendPostData = (key+Uri.encode(bytesEncoded)+gameMaintenance+Uri.encode(gameMaintenanceHeading));

		nWebView.postUrl(url, sendPostData.getBytes());
		Console.d(sendPostData);
		show();
	}
	@Override
	public void onBackPressed()
	{
		// super dismisses the dialog when it is cancelable, before the same app_end check the
		// close button makes.
		super.onBackPressed();
		if(SDK.app_end)
		{
			dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
		else if(!SDK.app_end)
		{
			dismiss();
		}
	}
}
