/*
 * Hosts the connection web page and waits for navigation to the connection-finished address. That
 * page's authorization query parameter goes to the "connection" reactivity as success, while the
 * back button reports failure. Unlike the activation screen, it sends no user id and does not hide
 * or show the service.
 */
package net.jalnerex.mobile.o2tv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.jalnerex.mobile.o2tv1.ConnectionSubscription.ConnectionReactivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class ConnectionActivity extends Activity {
    private WebView web;
    private ProgressBar spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection);
		
	    spinner = findViewById(R.id.progressBarStyleLarge);
        
		web = findViewById(R.id.connection); 
        
		String ua = "";
		try {
			// URL-encoding lets the identifier sit in the query string, so "Android/pkg/1.0"
			// becomes "Android%2Fpkg%2F1.0"; if encoding fails, ua stays empty and the page loads
			// without it.
			ua = URLEncoder.encode("Android/" + O2t.PACKAGE_NAME + "/" + O2t.VERSION_NAME, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		web.loadUrl(Backend.APP_DOMAIN + "/connectto2t.php?ua=" + ua);
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	        	Uri uri = Uri.parse(url);
	        	
		        ConnectionReactivity reactivity = O2t.subscriptionManager.get("connection").getReactivity();
		        
	        	if (url.contains(Backend.APP_DOMAIN + "/connectto2tfinished.php")) {
	        		// The screen is closed before the callback runs; a missing authorization
	        		// parameter is passed to onSuccess as null.
	        		finish();
		        	reactivity.onSuccess(uri.getQueryParameter("authorization"));
	        	}
	        	else {  
	        		view.loadUrl(url);
	        	}
	        	
	            return true;
	        }

            // triggered when the page started loading
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.d("YWDebug", url);
                spinner.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // triggered when the content stopped loading
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                spinner.setVisibility(View.GONE);
            }
            
    	    @Override
    	    public void onReceivedSslError(WebView view,
    	            SslErrorHandler handler, SslError error) {
    	    	Log.d("YWDebug", "onReceivedSslError:" + error.toString());
    	        // Certificate errors cancel the load instead of proceeding, with only a log line
    	        // as trace.
    	        handler.cancel();
    	    }
		});
	}
	
	@Override
	public void onBackPressed() {
		// Failure is reported after the default back handling has closed the screen, so a caller
		// such as AAAActivity.connectTo2t sees onFailure and ends the "AAA" flow.
		super.onBackPressed();
		
		ConnectionReactivity reactivity = O2t.subscriptionManager.get("connection").getReactivity();
        reactivity.onFailure();
	}

}
