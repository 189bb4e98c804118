/*
 * Packages a consumption order with its result callbacks under the key "consumption". launch()
 * only opens ConsumptionActivity, which reads the order and callbacks back through
 * O2t.subscriptionManager.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;

public class ConsumptionSubscription extends Subscription<ConsumptionSubscription.Order, ConsumptionSubscription.ConsumptionReactivity> {

	public ConsumptionSubscription(Activity activity, Order data,
			ConsumptionReactivity reactivity) {
		super("consumption", activity, data, reactivity);
	}

	public static class Order {
		public String id;
		public String productName;
		/**
		 * Boxed Float; ConsumptionActivity calls toString() on it, so it must not be null.
		 */
		public Float amount;
		public String ext;
		
		/**
		 * Leaves ext null; the checkout URL then carries ext=null.
		 */
		public Order(String id, String productName, Float amount) {
			this.id = id;
			this.productName = productName;
			this.amount = amount;
		}
		
		public Order(String id, String productName, Float amount, String ext) {
			this.id = id;
			this.productName = productName;
			this.amount = amount;
			this.ext = ext;
		}
	}
	
	/**
	 * Exactly one of these is called per checkout: success with the original order, or failure.
	 */
	public interface ConsumptionReactivity {
		void onSuccess(Order order);
		void onFailure();
	}

	@Override
	void launch() {
		Intent intent = new Intent(getActivity(), ConsumptionActivity.class);
		getActivity().startActivity(intent);
	}

}
