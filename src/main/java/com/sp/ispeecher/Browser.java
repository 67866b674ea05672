package com.sp.ispeecher;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Browser extends Activity {
	private WebView webview;
	private Context mContext;
	public final static String PATH = "file:///android_asset/web/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://www.163.com/");
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setSupportZoom(false);
		webview.setWebViewClient(new BrowserClient());
		// Before API 17 a page could reach every public method of the bridge, down to reflection,
		// so the bridge is added only from API 17 on, where pages see annotated methods alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webview.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	class JavaScriptInterface {

		/**
		 * Page script calls this with the html element's scroll width as text. A value that is not
		 * an integer throws NumberFormatException.
		 */
		public void getContentWidth(String value) {
			if (value != null) {
				int webviewContentWidth = Integer.parseInt(value);
				Log.d("Browser", "Result from javascript: " + webviewContentWidth);
				Toast.makeText(mContext,"ContentWidth of webpage is: " + webviewContentWidth+ "px", Toast.LENGTH_SHORT).show();
			}
		}

		public void back() {
			Toast.makeText(mContext, "back", Toast.LENGTH_SHORT).show();
		}
	}

	private class BrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links over https are followed; plain http pages could be altered on the way.
			if (url.startsWith("https://"))
				view.loadUrl(url);
			view
					.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {
							Toast.makeText(getApplicationContext(), "click",
									Toast.LENGTH_SHORT).show();
						}
					});
			return true;
		}

		// A callback to notify the host application that a page has finished
		// loading
		public void onPageFinished(WebView view, String url) {
			// Runs after every page load. These calls reach the page only where the HTMLOUT bridge
			// was added.
			view.loadUrl("javascript:window.HTMLOUT.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");
			view.loadUrl("javascript:window.HTMLOUT.back();");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRet = false;
		// Back walks the WebView history first. The activity handles Back only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			isRet = true;
		} else
			isRet = super.onKeyDown(keyCode, event);
		return isRet;
	}

}
