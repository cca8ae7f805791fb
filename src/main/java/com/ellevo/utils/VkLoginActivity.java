/*
 * Shows VK's OAuth authorize page in a full-screen WebView and watches each page that starts
 * loading. When one starts at the redirect URL, it reads the token, user id and lifetime from the
 * URL fragment and returns them as extras with RESULT_OK, then finishes. Any other way out leaves
 * the result cancelled.
 */
package com.ellevo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class VkLoginActivity extends Activity {
	
	static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Set first so that Back, or a redirect without a token, returns RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);
		
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		
		webView = new WebView(this);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.addView(webView);
		
		webView.setWebViewClient(new VkWebViewClient());
		// response_type=token asks for the token directly in the redirect's fragment; the app id
		// comes from VkHelper.
		webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + VkHelper.getInstance(this).appId
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URL) + "&display=touch&response_type=token");
	}
	
	private class VkWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			if (url.startsWith(REDIRECT_URL)) {
				
				// The token comes in the fragment: #access_token=...&expires_in=...&user_id=...
				Uri result = Uri.parse(url.replace('#', '?'));
				String token = result.getQueryParameter("access_token");
				if (token != null) {
					Intent data = new Intent();
					data.putExtra("token", token);
					data.putExtra("user_id", Long.parseLong(result.getQueryParameter("user_id")));
					data.putExtra("expires_in", Long.parseLong(result.getQueryParameter("expires_in")));
					setResult(RESULT_OK, data);
				}
				// Any redirect closes the screen, with or without a token.
				finish();
			}
		}
	}
}
