/*
 * The steps in onPageFinished run in this order: by the time the "signout" reactivity runs,
 * Storage holds no user and this activity is already finishing. So the game's callback sees a
 * signed-out state.
 */
package net.jalnerex.mobile.o2tv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalnerex.mobile.o2tv1.SignoutSubscription.SignoutReactivity;

/**
 * Loads the backend's sign-out page; once it has loaded, the stored user is cleared and the
 * "signout" subscription is told.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SignoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signout);

		WebView web = findViewById(R.id.signout);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Storage.getInstance().clearUser();
				finish();
				// The subscription is looked up when the page finishes, not at creation, so it
				// reaches whatever holds the "signout" id at that moment.
				SignoutReactivity reactivity = O2t.subscriptionManager.get("signout").getReactivity();
				reactivity.onSignout();
			}
		});
		web.loadUrl(Backend.SIGN_OUT_URI);
	}
}
