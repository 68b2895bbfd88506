package com.syvolio.oxygenqueue.presentation.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the full-screen terminal page. The page calls the local print server and keeps its
 * data in web storage, so JavaScript and DOM storage are on; links open inside the view.
 */
public class QueueWebView extends WebView
{
	@SuppressLint ("SetJavaScriptEnabled")
	public QueueWebView(Context context)
	{
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
