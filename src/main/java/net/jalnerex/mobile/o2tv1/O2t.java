/*
 * Registers each subscription with one shared SubscriptionManager and launches it by its id.
 * setupGame2tService records the package and version names, then launches the floating service
 * subscription, whose callbacks chain further screens. Choosing the profile launches activation;
 * its authorization is checked with the backend and, when valid, the user is saved and passed to
 * the "AAA" subscription's reactivity. Choosing sign-out launches the sign-out subscription, which
 * hands off to the game's own callback. Show and hide act only once the service has set its
 * button, and destroy acts only once a "game2t_service" subscription is registered.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Button;

import org.json.JSONObject;

/**
 * Entry point of the SDK: keeps the subscriptions and launches each screen or service by its id.
 */
public class O2t {
	/**
	 * Shared by every launch. Activities look subscriptions up here by id, such as "AAA" and
	 * "signout". AirHost replaces it with a new manager for each run.
	 */
	public static SubscriptionManager subscriptionManager = new SubscriptionManager();
	/**
	 * Empty until setupGame2tService runs. RegistrationIntentService passes it when asking for a
	 * push token.
	 */
	public static String PACKAGE_NAME = "";
	public static String VERSION_NAME = "";

	public interface Game2tReactivity {
		void onSignout();
	}

	public static void setupGame2tService(Activity activity, final Game2tReactivity game2tReactivity) {
		PACKAGE_NAME = activity.getPackageName();
		try {
			// If the package is not found, VERSION_NAME keeps its earlier value and only a debug
			// line is logged.
			VERSION_NAME = activity.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("YWDebug", "NameNotFoundException - O2t:setupGame2tService");
		}
		launch(new Game2tServiceSubscription(activity, new Game2tServiceSubscription.Game2tServiceReactivity() {
			@Override
			public void onProfileSelected(Activity activity, Button floatingButton) {
				launch(new ActivationSubscription(activity, new ActivationSubscription.ActivationReactivity() {
					@Override
					public void onSuccess(String authorization) {
						new Backend().checkAccessToken(authorization, new Backend.CheckAccessTokenReactivity() {
							@Override
							public void onValid(JSONObject user) {
								Storage.getInstance().saveUser(user);
								// The user is saved first, so the reactivity gets the copy read
								// back from Storage. The subscription is found by id when the
								// check answers, not when activation started.
								AAASubscription.AAAReactivity reactivity = subscriptionManager.get("AAA").getReactivity();
								reactivity.onSuccess(Storage.getInstance().getUser());
							}

							@Override
							public void onInvalid() {
								Log.d("YWDebug", "ActivationReactivity: authorization refused");
							}
						});
					}

					@Override
					public void onFailure() {
					}
				}));
			}

			@Override
			public void onSignoutSelected(Activity activity) {
				launch(new SignoutSubscription(activity, new SignoutSubscription.SignoutReactivity() {
					@Override
					public void onSignout() {
						game2tReactivity.onSignout();
					}
				}));
			}
		}));
	}

	public static void launchAAA(AAASubscription subscription) {
		launch(subscription);
	}

	public static void launchConnection(ConnectionSubscription subscription) {
		launch(subscription);
	}

	public static void launchConsumption(ConsumptionSubscription subscription) {
		launch(subscription);
	}

	public static void launchIAP(IAPSubscription subscription) {
		launch(subscription);
	}

	/**
	 * launch is given only the id, so the subscription has to be added first for the manager to
	 * find it.
	 */
	private static void launch(Subscription<?, ?> subscription) {
		subscriptionManager.add(subscription);
		subscriptionManager.launch(subscription.getId());
	}

	public static void showGame2tService() {
		if (Game2tService.floatingButton != null) {
			Game2tService.showFloatingButton();
		}
	}

	public static void hideGame2tService() {
		if (Game2tService.floatingButton != null) {
			Game2tService.hideFloatingButton();
		}
	}

	public static void destroyGame2tService() {
		// setupGame2tService's subscription holds this id, as YwttInitTest checks. The stop goes
		// through the activity that subscription keeps.
		Subscription<?, ?> service = subscriptionManager.get("game2t_service");
		if (service != null) {
			service.getActivity().stopService(new Intent(service.getActivity(), Game2tService.class));
		}
	}
}
