/*
 * Saves user JSON through Storage and reads it back as Storage.User. Before touching Storage, each
 * test gives O2t a fresh SubscriptionManager holding an AAASubscription built on a Robolectric
 * activity.
 */
package net.jalnerex.mobile.o2tv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void phonesAndEmailsReadBackAndClearBlanksTheUser() throws Exception {
        O2t.subscriptionManager = new SubscriptionManager();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        O2t.subscriptionManager.add(new AAASubscription(game, null));
        // _id is read into user.id. The phones and emails arrays hold objects with a phone or
        // email and a verified flag, and they read back in their original order.
        Storage.getInstance().saveUser(new JSONObject("{\"_id\":\"7\",\"id2t\":\"2t7\",\"authorization\":\"a7\","
                + "\"username\":\"player7\",\"displayName\":\"Player 7\","
                + "\"phones\":[{\"phone\":\"0901\",\"verified\":true},{\"phone\":\"0902\",\"verified\":false}],"
                + "\"emails\":[{\"email\":\"p7@example.org\",\"verified\":false}]}"));

        Storage.User user = Storage.getInstance().getUser();
        assertEquals("7|2t7|a7|player7|Player 7",
                String.join("|", user.id, user.id2t, user.authorization, user.username, user.displayName));
        assertEquals(2, user.phones.size());
        assertEquals("0902", user.phones.get(1).phone);
        assertTrue(user.phones.get(0).verified);
        assertFalse(user.phones.get(1).verified);
        assertEquals("p7@example.org", user.emails.get(0).email);

        // After clearUser, every text field is an empty string and both lists are empty, not null.
        Storage.getInstance().clearUser();
        user = Storage.getInstance().getUser();
        assertEquals("", String.join("", user.id, user.id2t, user.authorization, user.username, user.displayName));
        assertTrue(user.phones.isEmpty() && user.emails.isEmpty());
    }

    @Test
    public void aUserWithNoPhonesOrEmailsReadsBackEmptyLists() throws Exception {
        O2t.subscriptionManager = new SubscriptionManager();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        O2t.subscriptionManager.add(new AAASubscription(game, null));
        // A null phones value and an object in place of the emails array both read back as empty
        // lists. The fields missing here, all but _id, do not stop id from being read.
        Storage.getInstance().saveUser(new JSONObject("{\"_id\":\"8\",\"phones\":null,\"emails\":{}}"));

        Storage.User user = Storage.getInstance().getUser();
        assertEquals("8", user.id);
        assertTrue(user.phones.isEmpty() && user.emails.isEmpty());
    }
}
