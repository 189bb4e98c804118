package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

/**
 * Registered under id "signout". It carries no data and launches SignoutActivity.
 */
public class SignoutSubscription extends Subscription<Object, SignoutSubscription.SignoutReactivity> {

    // Contrustor
    public SignoutSubscription(Activity activity, SignoutSubscription.SignoutReactivity reactivity) {
        // 1. Param id. ID has to be unique
        // 2. Param activity to start the activity on
        // 3. Param data should not exist
        // 4. Param reactivity should be used to handle the reactive update
        super("signout", activity, null, reactivity);
    }

    @Override
    void launch() {
        // Launching the signout activity
        Intent signoutIntent = new Intent(this.getActivity(), SignoutActivity.class);
        // Starts from the activity given at construction, so that activity must still be alive.
        this.getActivity().startActivity(signoutIntent);
    }

    public interface SignoutReactivity {
        public abstract void onSignout();
    }
}
