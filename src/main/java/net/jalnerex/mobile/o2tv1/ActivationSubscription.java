/*
 * Starts the "activation" flow by opening ActivationActivity from the given activity; the result
 * arrives later through ActivationReactivity, with an authorization string on success.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

public class ActivationSubscription extends Subscription<Object, ActivationSubscription.ActivationReactivity> {

	public ActivationSubscription(Activity activity,
			ActivationReactivity reactivity) {
		super("activation", activity, null, reactivity);
	}

	@Override
	void launch() {
        Intent i = new Intent(getActivity(), ActivationActivity.class);
		getActivity().startActivity(i);
	}
	
	public interface ActivationReactivity {
		public void onSuccess(String authorization);
		public void onFailure();
	}

}
