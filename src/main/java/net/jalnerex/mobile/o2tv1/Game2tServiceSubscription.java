/*
 * Registers the overlay service's callbacks under "game2t_service" with no data payload. launch()
 * starts Game2tService from the stored activity, and the service's menu handlers read those
 * callbacks back by the same key.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

public class Game2tServiceSubscription extends Subscription<Object, Game2tServiceSubscription.Game2tServiceReactivity> {
	public Game2tServiceSubscription(Activity activity, Game2tServiceReactivity reactivity) {
		super("game2t_service", activity, null, reactivity);
	}
	
	public interface Game2tServiceReactivity {
		void onProfileSelected(Activity activity, Button floatingButton);
		void onSignoutSelected(Activity activity);
	}

	@Override
	void launch() {
		getActivity().startService(new Intent(getActivity(), Game2tService.class));
	}
}
