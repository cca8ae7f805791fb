/*
 * Runs the PIN-based Twitter sign-in inside a full-screen WebView. onCreate fetches a request
 * token on a background thread and loads its authorization page. CustomWebViewClient shows a
 * progress dialog while pages load and, when the authorize page finishes, injects script that
 * sends the page's HTML to the HtmlViewer bridge. MyJavaScriptInterface takes the PIN from that
 * HTML with getPin, exchanges it through TwitterHelper for an access token, and finishes with
 * RESULT_OK or RESULT_CANCELED.
 */
package com.ellevo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ellevo.spaceslide.SpaceSlide;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
	
	WebView webView;
	private RequestToken requestToken;
	String lastUrl = null;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Default result, so leaving by the back button or an early finish reports cancellation to
		// the caller.
		setResult(RESULT_CANCELED);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("loading...");
		progressDialog.show();
		
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		
		webView = new WebView(this);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.addView(webView);
		
		// JavaScript must be enabled for the injected showHTML call to run.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
		
		webView.setWebViewClient(new CustomWebViewClient());
		// Exposes showHTML to page script as window.HtmlViewer.showHTML.
		webView.addJavascriptInterface(new MyJavaScriptInterface(SpaceSlide.getInstance()), "HtmlViewer");
		
		// Removing all cookies drops any earlier sign-in session, so the login form is shown
		// again.
		CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					// The request token is fetched off the UI thread and kept in the field that
					// showHTML later pairs with the PIN.
					requestToken = TwitterHelper.getInstance(SpaceSlide.getInstance()).getTwitter().getOAuthRequestToken();
					// The WebView must only be touched on the UI thread, so the load of the
					// authorization URL hops back to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(requestToken.getAuthorizationURL());
						}
					});

				} catch (TwitterException e) {					
					e.printStackTrace();
					// On failure the dialog is dismissed and the activity finishes with the
					// default cancelled result.
					progressDialog.dismiss();
					finish();
				}
				
			}
		}).start();
		

	}
	
	class MyJavaScriptInterface
    {
     
        private Context context;
     
        MyJavaScriptInterface(Context context) {
            this.context = context;
        }
     
        /**
         * The annotation is required for page script to call this method on API 17 and later.
         */
        @JavascriptInterface
        public void showHTML(String html) {
        	
            StringBuilder buf = new StringBuilder(html); 
            String pin = getPin(buf);
            
            // Pages without a PIN block are ignored and the WebView stays open; only a found PIN
            // ends the activity.
            if (pin != null) {
            	progressDialog.dismiss();
            	boolean isSuccess = TwitterHelper.getInstance(SpaceSlide.getInstance()).requestAccessToken(pin, requestToken);
            	if (isSuccess) {
            		setResult(RESULT_OK);
            	} else {
            		setResult(RESULT_CANCELED);
            	}
                TwitterLoginActivity.this.finish();
            }

        }
     
    }


	
	private class  CustomWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Only the authorize page is scanned for a PIN, and its dialog stays up until showHTML
			// dismisses it; any other page just hides the dialog.
			if (!url.equals("https://api.twitter.com/oauth/authorize")) {
			
				progressDialog.dismiss();

			} else {
				// Hand the page's HTML to showHTML so the PIN can be read from it
				webView.loadUrl("javascript:window.HtmlViewer.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
			
		}
	}
	
	
	/**
	 * Finds the last oauth_pin div and returns the text between <code> and </code> inside it, or
	 * null if no such div exists; for example a div holding <code>1234567</code> yields "1234567".
	 * The div must be followed by </div> and contain both code tags, or substring throws.
	 */
	private String getPin(StringBuilder buf) {
		
		String pin = null;
		
		int start = buf.lastIndexOf("<div id=\"oauth_pin\">");
		if (start == -1) { 
			pin = null;
		  } else {
			  
			int   end = buf.indexOf("</div>", start);
		    String frag = buf.substring(start, end);
		    StringBuilder buf2 = new StringBuilder(frag);
		    start = buf2.indexOf("<code>");
		    end = buf2.indexOf("</code>");
		    // Skips the length of "<code>" so only the PIN itself remains.
		    pin = buf2.substring(start + "<code>".length(), end);
			  
		  }
			  
      
        return pin;
	}
	
	


}
