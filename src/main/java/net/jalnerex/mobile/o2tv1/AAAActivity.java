/*
 * Screen shown when the stored access token is rejected, letting the user either get a tryout
 * account or go through the web connection flow. Every outcome, including backing out, is reported
 * to the reactivity fetched under "AAA", the same name AAASubscription passes to its superclass.
 * Success paths save the returned user JSON in Storage and then hand back Storage's user, so the
 * save must come before the read.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import net.jalnerex.mobile.o2tv1.AAASubscription.AAAReactivity;

import org.json.JSONObject;

public class AAAActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aaa);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
        reactivity.onFailure();
	}
	
	public void tryout(View v) {
        // The screen closes before the request is sent; the callbacks below use only Storage and
        // the subscription lookup, not this activity.
        finish();
        new Backend().tryout(new Backend.TryoutReactivity() {
			@Override
			public void onSuccess(JSONObject user) {
				Storage.getInstance().saveUser(user);
		        
		        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
		        reactivity.onSuccess(Storage.getInstance().getUser());
			}
			
			@Override
			public void onFailure() {
		        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
		        reactivity.onFailure();
			}
		});
	}
	
	public void connectTo2t(View v) {
        finish();
        O2t.launchConnection(new ConnectionSubscription(this, new ConnectionSubscription.ConnectionReactivity() {
			@Override
			public void onSuccess(String authorization) {
		        // An authorization from the web flow is accepted only after the backend validates
		        // it, and the stored user is the returned JSON, not the raw string.
		        new Backend().checkAccessToken(authorization, new Backend.CheckAccessTokenReactivity(){
					@Override
					public void onValid(JSONObject user) {
						Log.d("YWDebug", "CheckAccessTokenReactivity:onSuccess");
						
				        Storage.getInstance().saveUser(user);
				        
				        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
				        reactivity.onSuccess(Storage.getInstance().getUser());
					}
					
					@Override
					public void onInvalid() {
						Log.d("YWDebug", "CheckAccessTokenReactivity:onFailure");
						
				        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
				        reactivity.onFailure();
					}
		        	
		        });
			}
			
			@Override
			public void onFailure() {
		        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
		        reactivity.onFailure();
			}
        }));
	}
}
