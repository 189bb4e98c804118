/*
 * Subscription under the key "iap" that opens IAPActivity when launched, with no payload;
 * IAPActivity reports its result to the reactivity it finds under the same key.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

public class IAPSubscription extends Subscription<Object, IAPSubscription.IAPReactivity> {

    public IAPSubscription(Activity activity, IAPSubscription.IAPReactivity reactivity) {
        super("iap", activity, null, reactivity);
    }

    public interface IAPReactivity {
        public void onSuccess();
        public void onFailure();
    }

    @Override
    void launch() {
        Intent intent = new Intent(this.getActivity(), IAPActivity.class);
        this.getActivity().startActivity(intent);
    }
}
