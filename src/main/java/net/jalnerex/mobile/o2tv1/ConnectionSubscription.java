/*
 * Starts the "connection" flow by opening ConnectionActivity from the given activity; the
 * reactivity stored under that name later receives the authorization string or a failure.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

public class ConnectionSubscription extends Subscription<Object, ConnectionSubscription.ConnectionReactivity> {

	public ConnectionSubscription(Activity activity,
			ConnectionReactivity reactivity) {
		super("connection", activity, null, reactivity);
	}

	@Override
	void launch() {
        Intent i = new Intent(getActivity(), ConnectionActivity.class);
		getActivity().startActivity(i);
	}
	
	public interface ConnectionReactivity {
		public void onSuccess(String authorization);
		public void onFailure();
	}

}
