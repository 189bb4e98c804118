/*
 * Runs the web checkout for one consumption order inside a WebView. The order and its callbacks
 * are read from the subscription stored under "consumption", so that subscription must be
 * registered before this activity starts. The order's fields go into the page URL. A later
 * navigation to the finished page ends the screen and reports the result through the stored
 * ConsumptionReactivity. The Game2t overlay button is hidden while this screen is open and shown
 * again on every exit path: finished page, purchase and back. purchase() detours through the
 * in-app purchase flow and then restarts this same consumption.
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

public class ConsumptionActivity extends Activity {

	private WebView web;
	private ProgressBar spinner;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption);
		// Hidden for as long as this screen is in front; each way out below calls
		// showGame2tService() to restore it.
		O2t.hideGame2tService();
		
		spinner = findViewById(R.id.progressBarStyleLarge);
		
		// The order is captured once here and reused by the WebViewClient below, so onSuccess
		// receives the same instance the page was loaded for.
		final ConsumptionSubscription.Order order = O2t.subscriptionManager.get("consumption").getData();
		
		web = findViewById(R.id.consumption);
		
		Log.d("YWDebug", Backend.APP_DOMAIN + "/consumption.php?userid=" + Storage.getInstance().getUser().id + "&orderid=" + order.id + "&productname=" + order.productName + "&amount=" + order.amount.toString() + "&ext=" + order.ext); 
		// Values are concatenated unencoded. For example user 7, order "A1", product "Gold",
		// amount 2.5f and no ext give ...userid=7&orderid=A1&productname=Gold&amount=2.5&ext=null,
		// because Java string concatenation renders a null ext as "null".
		web.loadUrl(Backend.APP_DOMAIN + "/consumption.php?userid=" + Storage.getInstance().getUser().id + "&orderid="  + order.id + "&productname=" + order.productName + "&amount=" + order.amount.toString() + "&ext=" + order.ext);
		
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		web.setWebViewClient(new WebViewClient() {
			
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            Log.d("YWDebug",url); 
	        	Uri uri = Uri.parse(url);
	        	ConsumptionSubscription.ConsumptionReactivity reactivity = O2t.subscriptionManager.get("consumption").getReactivity();
	        	
	        	// A substring test, so any URL that contains the domain plus this path counts as
	        	// the end of checkout, whatever query it carries.
	        	if(url.contains(Backend.APP_DOMAIN + "/consumptionfinished.php")) {
	        		O2t.showGame2tService();
	    			finish();
		            // Only a responsecode of exactly "1" counts as success; any other value goes
		            // to onFailure().
		            if(uri.getQueryParameter("responsecode").equals("1")) {
		            	reactivity.onSuccess(order);
		            } else {
		            	reactivity.onFailure();
		            }
		        } else {
		        	// Every other link is loaded in this same WebView. Returning true tells the
		        	// WebView the navigation was handled here.
		        	view.loadUrl(url);
		        }
	            return true;
	        }
	        
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	spinner.setVisibility(View.VISIBLE);
	            super.onPageStarted(view, url, favicon);
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            spinner.setVisibility(View.GONE);
	        }
	        
	        @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {	  
	        	Log.d("YWDebug", "onReceivedSslError:" + error.toString()); 
	            // Cancelling means a page with a certificate error is not shown, and the spinner
	            // state is left to the page callbacks.
	            handler.cancel();
	        }
	    });
	}

	/**
	 * Closes this screen and starts in-app purchase with the activity stored under "consumption".
	 * Both outcomes rebuild a ConsumptionSubscription from the stored activity, order and
	 * callbacks and launch it again, so the user lands back on this checkout page.
	 */
	public void purchase(View view) {
		finish();
		O2t.showGame2tService();
		O2t.launchIAP(new IAPSubscription(O2t.subscriptionManager.get("consumption").getActivity(), new IAPSubscription.IAPReactivity() {
			@Override
			public void onSuccess() {
				Activity activity = O2t.subscriptionManager.get("consumption").getActivity();
				ConsumptionSubscription.Order order = O2t.subscriptionManager.get("consumption").getData();
				ConsumptionSubscription.ConsumptionReactivity reactivity = O2t.subscriptionManager.get("consumption").getReactivity();
				O2t.launchConsumption(new ConsumptionSubscription(activity, order, reactivity));
			}
			@Override
			public void onFailure() {
				Activity activity = O2t.subscriptionManager.get("consumption").getActivity();
				ConsumptionSubscription.Order order = O2t.subscriptionManager.get("consumption").getData();
				ConsumptionSubscription.ConsumptionReactivity reactivity = O2t.subscriptionManager.get("consumption").getReactivity();
				O2t.launchConsumption(new ConsumptionSubscription(activity, order, reactivity));
			}
		}));
	}
	
	@Override
	public void onBackPressed() {
		// The base call finishes the activity. Failure is then reported so the caller is not left
		// waiting on an order the user abandoned.
		super.onBackPressed();
		
		O2t.showGame2tService();
		ConsumptionSubscription.ConsumptionReactivity reactivity = O2t.subscriptionManager.get("consumption").getReactivity();
		reactivity.onFailure();
	}
}
