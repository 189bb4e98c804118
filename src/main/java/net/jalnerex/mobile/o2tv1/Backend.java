/*
 * Wraps the app's HTTP calls: each method builds header and form maps, posts through ReST and
 * turns the response into a callback on its reactivity interface. Any 2xx status counts as
 * success, and bodies are parsed with JSONTokener and must be a JSON object. Network errors,
 * non-object bodies and exceptions inside the handler map to the failure callback. sendDeviceToken
 * only logs its outcome.
 */
package net.jalnerex.mobile.o2tv1;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Backend {
	/**
	 * Endpoint addresses are public static and not final, so other code can reassign them; each
	 * request reads them at call time.
	 */
	public static String TRYOUT_URI = "https://app.example/tryout.php";
	public static String CHECK_ACCESS_TOKEN_URI = "https://app.example/checkaccesstoken.php";
	public static String CHECK_USER_APPLICATION_URI = "https://app.example/checkuserapplication.php";
	public static String IAP_VALIDATION_URI = "https://app.example/validategoogleiap.php";
	public static String STORE_DEVICE_TOKEN_URI = "https://app.example/storedevicekoken.php";
	public static String SIGN_OUT_URI = "https://app.example/signout.php";
	public static String APP_DOMAIN = "https://app.example";
	
	// the following are callbacks that need to be implemented
	public interface CheckUserApplicationReactivity {
		public void onValid();
		public void onInvalid(String alertCode);
	}

	/**
	 * Sends the app identifier in a UserApplication header. A 2xx reply means valid; any other
	 * reply is read as a JSON object whose alertCode string is passed on.
	 */
	public void checkUserApplication(String userApplication, final CheckUserApplicationReactivity reactivity) {

		Map<String, String> headerParameters = new HashMap<String, String>();
		headerParameters.put("UserApplication", userApplication);
		
		new ReST().post(CHECK_USER_APPLICATION_URI, headerParameters, null, new ReST.ResponseHandler() {
			@Override
			public void onResponse(ReST.HTTPResponse result) {
				Log.d("YWDebug", "Backend:checkUserApplication:" + Integer.toString(result.statusCode));
				try {
					// Integer division maps a status code to its class, so 204 / 100 is 2 and
					// passes, while 302 / 100 is 3 and goes to onInvalid.
					if (result.statusCode / 100 == 2) {
						reactivity.onValid();
					}
					else {
						// Error replies without a parsable object or without alertCode fall back
						// to code "0"; getString throws JSONException for a missing key, which is
						// caught below.
						JSONObject j = null;
						try {
							JSONTokener tokener = new JSONTokener(result.content);
							j = (JSONObject) tokener.nextValue();
							
							reactivity.onInvalid(j.getString("alertCode"));
						} catch (JSONException e) {
							Log.d("YWDebug", "JSONException - Backend:checkAccessToken");
							reactivity.onInvalid("0");
						}
						catch (java.lang.ClassCastException e) {
							Log.d("YWDebug", "ClassCastException - Backend:checkAccessToken");
							reactivity.onInvalid("0");
						}
					}
				}
				catch(Exception e) {
					reactivity.onInvalid("0");
				}
			}

			@Override
			public void onError() {
				reactivity.onInvalid("0");
			}
		});
	}

	public interface CheckAccessTokenReactivity {
		public void onValid(JSONObject user);
		public void onInvalid();
	}

	/**
	 * Posts the token as the Authorization header with no body; on a 2xx reply, the body parsed as
	 * a JSON object is the user passed to onValid.
	 */
	public void checkAccessToken(String accessToken, final CheckAccessTokenReactivity reactivity) {

		Map<String, String> headerParameters = new HashMap<String, String>();
		headerParameters.put("Authorization", accessToken);
		
		new ReST().post(CHECK_ACCESS_TOKEN_URI, headerParameters, null, new ReST.ResponseHandler() {
			@Override
			public void onResponse(ReST.HTTPResponse result) {
				Log.d("YWDebug", "Backend:checkAccessToken:" + Integer.toString(result.statusCode));
				try {
					if (result.statusCode / 100 == 2) {
						// j stays null when the body is not JSON, or is a JSON array or string,
						// since the cast then throws ClassCastException; both cases end in
						// onInvalid.
						JSONObject j = null;
						try {
							JSONTokener tokener = new JSONTokener(result.content);
							j = (JSONObject) tokener.nextValue();
						} catch (JSONException e) {
							Log.d("YWDebug", "JSONException - Backend:checkAccessToken");
						}
						catch (java.lang.ClassCastException e) {
							Log.d("YWDebug", "ClassCastException - Backend:checkAccessToken");
						}
						
						if (j != null) {
							reactivity.onValid(j);
						}
						else {
							reactivity.onInvalid();
						}
					}
					else {
						reactivity.onInvalid();
					}
				}
				catch(Exception e) {
					reactivity.onInvalid();
				}
			}

			@Override
			public void onError() {
				reactivity.onInvalid();
			}
		});
	}

	public interface TryoutReactivity {
		public void onSuccess(JSONObject user);
		public void onFailure();
	}

	/**
	 * Requests a tryout user identified only by the UserApplication header, built from package
	 * name and version such as "Android/pkg/1.0"; unlike in the web screens, this value is not
	 * URL-encoded.
	 */
	public void tryout(final TryoutReactivity reactivity) {

		Map<String, String> headerParameters = new HashMap<String, String>();
		headerParameters.put("UserApplication", "Android/" + O2t.PACKAGE_NAME + "/" + O2t.VERSION_NAME);
		
		new ReST().post(TRYOUT_URI, headerParameters, null, new ReST.ResponseHandler() {
			@Override
			public void onResponse(ReST.HTTPResponse result) {
				Log.d("YWDebug", "Backend:tryout:" + Integer.toString(result.statusCode));
				
				try {
					if (result.statusCode / 100 == 2) {
						JSONObject j = null;
						try {
							JSONTokener tokener = new JSONTokener(result.content);
							j = (JSONObject) tokener.nextValue();
						} catch (JSONException e) {
							Log.d("YWDebug", "JSONException - Backend:tryout");
						}
						catch (java.lang.ClassCastException e) {
							Log.d("YWDebug", "ClassCastException - Backend:tryout");
						}
						
						if (j != null) {
							reactivity.onSuccess(j);
						}
						else {
							reactivity.onFailure();
						}
					}
					else {
						reactivity.onFailure();
					}
				}
				catch(Exception e) {
					reactivity.onFailure();
				}
			}

			@Override
			public void onError() {
				reactivity.onFailure();
			}
		});
	}
	
	public interface IAPReactivity {
		public void onSuccess();
		public void onFailure();
	}

	/**
	 * Sends the receipt and signature as form fields with the Authorization header; success needs
	 * a 2xx reply whose JSON object has a status string equal to "1".
	 */
	public void purchase(String accessToken, String receipt, String signature, final IAPReactivity reactivity) {

		Map<String, String> headerParameters = new HashMap<String, String>();
		headerParameters.put("Authorization", accessToken);
		
		Map<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("receipt", receipt);
		postParameters.put("signature", signature);
		
		new ReST().post(IAP_VALIDATION_URI, headerParameters, postParameters, new ReST.ResponseHandler() {
			@Override
			public void onResponse(ReST.HTTPResponse result) {
				Log.d("YWDebug", "Backend:purchase:" + Integer.toString(result.statusCode));
				Log.d("YWDebug", result.content);
				
				try {
					if (result.statusCode / 100 == 2) {
						JSONObject j = null;
						try {
							JSONTokener tokener = new JSONTokener(result.content);
							j = (JSONObject) tokener.nextValue();
						} catch (JSONException e) {
							Log.d("YWDebug", "JSONException - Backend:tryout");
						}
						catch (java.lang.ClassCastException e) {
							Log.d("YWDebug", "ClassCastException - Backend:tryout");
						}
						
						if (j != null) {
							// A missing status key makes getString throw, and the outer catch
							// turns that into onFailure.
							String status = j.getString("status");
							if (status.equals("1")) {
								reactivity.onSuccess();
							}
							else {
								reactivity.onFailure();
							}
						}
						else {
							reactivity.onFailure();
						}
					}
					else {
						reactivity.onFailure();
					}
				}
				catch(Exception e) {
					reactivity.onFailure();
				}
			}

			@Override
			public void onError() {
				reactivity.onFailure();
			}
		});
	}
	
	/**
	 * Fire-and-forget call with no headers and no reactivity: neither the status nor an error
	 * changes anything beyond a log line.
	 */
	public void sendDeviceToken(String deviceToken, String userId) {
		Log.d("YWDebug", "Backend:sendDeviceToken: " + deviceToken + ", " + userId);
		
		Map<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("deviceToken", deviceToken);
		postParameters.put("userId", userId);
		
		new ReST().post(STORE_DEVICE_TOKEN_URI, null, postParameters, new ReST.ResponseHandler() {
			@Override
			public void onResponse(ReST.HTTPResponse result) {
				Log.d("YWDebug", "Backend:sendDeviceToken:" + Integer.toString(result.statusCode));
			}

			@Override
			public void onError() {
				Log.d("YWDebug", "Backend:sendDeviceToken:onError");
			}
		});
	}
}
