/*
 * Persists the signed-in user's profile in the private SharedPreferences file "YW_CACHE" and reads
 * it back as a User. Every method reaches the preferences through the activity of the subscription
 * registered under id "AAA" in O2t.subscriptionManager, so that subscription must be added before
 * any call. When its activity is null, a call does nothing or returns an empty User. saveUser
 * writes the fields of a JSON object, clearUser blanks them, and getUser rebuilds the user,
 * parsing the stored phone and email lists back from JSON text.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//All other class will use this central one to query or set works

public class Storage {

    /**
     * Existing stored data sits under these key strings, so changing a value here loses access to
     * data written under the old one.
     */
    public static class Key {
        public static final String SIGNED_IN_USER_ID = "key0";
        public static final String SIGNED_IN_USER_ID2T = "key10";
        public static final String SIGNED_IN_USER_AUTHORIZATION = "key20";
        public static final String SIGNED_IN_USER_USERNAME = "key30";
        public static final String SIGNED_IN_USER_PHONES = "key40";
        public static final String SIGNED_IN_USER_EMAILS = "key50";
        public static final String SIGNED_IN_USER_DISPLAY_NAME = "key60";
        public static final String SIGNED_IN_USER_LATEST_SERVER = "key70";
    }

    // You should never use constructor directly.
    public Storage() {
        // Do nothing
    }

    // Singleton
    private static Storage instance = new Storage();

    /**
     * Returns the one instance created at class load. The constructor is public, but a second
     * instance would read and write the same preferences anyway.
     */
    public static Storage getInstance() {
        return instance;
    }


    /**
     * Each field has its own try, so a missing key only logs and skips that field. That key then
     * keeps whatever value was stored before, because nothing removes it. getString turns a JSON
     * array into its JSON text, which is how phones and emails are stored for getUser to parse.
     */
    public void saveUser(JSONObject user) {
        //get Root activity from AAA
        Activity activityAAA = O2t.subscriptionManager.get("AAA").getActivity();
        if (activityAAA != null) {
            SharedPreferences sharedPreferences = activityAAA.getSharedPreferences("YW_CACHE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //save id
            try {
                editor.putString(Key.SIGNED_IN_USER_ID, user.getString("_id"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:id");
            }
            //save id2t
            try {
                editor.putString(Key.SIGNED_IN_USER_ID2T, user.getString("id2t"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:id2t");
            }
            //save authorization
            try {
                editor.putString(Key.SIGNED_IN_USER_AUTHORIZATION, user.getString("authorization"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:authorization");
            }
            //save username
            try {
                editor.putString(Key.SIGNED_IN_USER_USERNAME, user.getString("username"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:username");
            }
            //save phones
            try {
                editor.putString(Key.SIGNED_IN_USER_PHONES, user.getString("phones"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:phones");
            }
            //save emails
            try {
                editor.putString(Key.SIGNED_IN_USER_EMAILS, user.getString("emails"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:emails");
            }
            //save displayName
            try {
                editor.putString(Key.SIGNED_IN_USER_DISPLAY_NAME, user.getString("displayName"));
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:saveUser:displayName");
            }
            // commit writes synchronously on the calling thread before returning, and its boolean
            // result is ignored.
            editor.commit();
        }
    }

    public void clearUser() {
        //get Root activity from AAA
        Activity activityAAA = O2t.subscriptionManager.get("AAA").getActivity();
        if (activityAAA != null) {
            SharedPreferences sharedPreferences = activityAAA.getSharedPreferences("YW_CACHE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Writes empty strings rather than removing keys. getUser reads these the same as
            // absent keys, and the empty phone and email texts parse to empty lists.
            editor.putString(Key.SIGNED_IN_USER_ID, "");
            editor.putString(Key.SIGNED_IN_USER_ID2T, "");
            editor.putString(Key.SIGNED_IN_USER_AUTHORIZATION, "");
            editor.putString(Key.SIGNED_IN_USER_USERNAME, "");
            editor.putString(Key.SIGNED_IN_USER_PHONES, "");
            editor.putString(Key.SIGNED_IN_USER_EMAILS, "");
            editor.putString(Key.SIGNED_IN_USER_DISPLAY_NAME, "");

            editor.commit();
        }
    }

    /**
     * Starts from a User with empty strings and empty lists, so without the AAA activity or stored
     * data the result is a blank user, not null.
     */
    public User getUser() {
        User user = new User();

        //get Root activity from AAA
        Activity activityAAA = O2t.subscriptionManager.get("AAA").getActivity();
        if (activityAAA != null) {
            SharedPreferences sharedPreferences = activityAAA.getSharedPreferences("YW_CACHE", Context.MODE_PRIVATE);

            user.id = sharedPreferences.getString(Key.SIGNED_IN_USER_ID, "");
            user.id2t = sharedPreferences.getString(Key.SIGNED_IN_USER_ID2T, "");
            user.authorization = sharedPreferences.getString(Key.SIGNED_IN_USER_AUTHORIZATION, "");
            user.username = sharedPreferences.getString(Key.SIGNED_IN_USER_USERNAME, "");
            user.displayName = sharedPreferences.getString(Key.SIGNED_IN_USER_DISPLAY_NAME, "");

            //read phones and emails
            String phonesJson = sharedPreferences.getString(Key.SIGNED_IN_USER_PHONES, "");
            String emailsJson = sharedPreferences.getString(Key.SIGNED_IN_USER_EMAILS, "");

            //handle phones
            try {
                // Text that is empty or no array (a "null" saved for a missing list) throws
                // JSONException, which leaves the list empty. An error partway keeps the entries
                // already added.
                JSONArray jsonArray = new JSONArray(phonesJson);
                // For example, stored text [{"phone":"123","verified":true}] yields one
                // Phone("123", true). An element lacking "phone" or "verified" throws at that
                // element.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObj = jsonArray.getJSONObject(i);
                    User.Phone phone = new User.Phone(tempObj.getString("phone"), tempObj.getBoolean("verified"));
                    user.phones.add(phone);
                }
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:getUser:phones");
            }

            //handle emails
            try {
                // Parsed separately from phones, so a bad phone list does not affect the emails,
                // and the same partial-result rule applies.
                JSONArray jsonArray = new JSONArray(emailsJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObj = jsonArray.getJSONObject(i);
                    User.Email email = new User.Email(tempObj.getString("email"), tempObj.getBoolean("verified"));
                    user.emails.add(email);
                }
            } catch (JSONException e) {
                Log.d("YWDebug", "JSONException - Storage:getUser:emails");
            }
        }

        return user;
    }


    /**
     * Fields start as empty strings and empty lists, which is what a caller sees for anything that
     * was not stored.
     */
    public static class User {
        public String id = "";
        public String id2t = "";
        public String username = "";
        public String authorization = "";
        public String displayName = "";
        public ArrayList<Email> emails = new ArrayList<>();
        public ArrayList<Phone> phones = new ArrayList<>();

        /**
         * Built from one element of the stored emails array, from its "email" and "verified"
         * fields.
         */
        public static class Email {
            public String email;
            public boolean verified;

            public Email(String email, boolean verified) {
                this.email = email;
                this.verified = verified;
            }
        }

        /**
         * Built from one element of the stored phones array, from its "phone" and "verified"
         * fields.
         */
        public static class Phone {
            public String phone;
            public boolean verified;

            public Phone(String phone, boolean verified) {
                this.phone = phone;
                this.verified = verified;
            }
        }
    }
}
