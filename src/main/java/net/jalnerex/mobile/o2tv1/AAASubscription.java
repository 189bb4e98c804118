/*
 * Entry point of the "AAA" flow: launch checks the stored user's authorization with the backend
 * and reports success directly when it is valid. Otherwise it opens AAAActivity, which later
 * answers through the same "AAA" reactivity.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class AAASubscription extends Subscription<Object, AAASubscription.AAAReactivity> {

	public AAASubscription(Activity activity, AAAReactivity reactivity) {
		super("AAA", activity, null, reactivity);
	}

	@Override
	void launch() {
		new Backend().checkAccessToken(Storage.getInstance().getUser().authorization, new Backend.CheckAccessTokenReactivity(){
			@Override
			public void onValid(JSONObject user) {
		        Storage.getInstance().saveUser(user);
			       
		        AAAReactivity reactivity = O2t.subscriptionManager.get("AAA").getReactivity();
		        reactivity.onSuccess(Storage.getInstance().getUser());
			}

			@Override
			public void onInvalid() {
		        Intent i = new Intent(getActivity(), AAAActivity.class);
				getActivity().startActivity(i);
			}
			
		});
	}

	public interface AAAReactivity {
		public void onSuccess(Storage.User user);
		public void onFailure();
	}
}
