/*
 * Calls the backend client directly against a fresh backend per test and records each callback in
 * answers. Each case waits for an answer and then demands exactly one. The cases are a refused
 * access token, a purchase the backend does not accept, and the application string check. The last
 * two run init first, so O2t's package and version names are set.
 */
package net.jalnerex.mobile.o2tv1;

import static org.junit.Assert.assertEquals;

import example.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The backend client's answers to a refusal: its callers count on exactly one callback. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private AirHost host;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = new AirHost();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private void awaitOneAnswer() {
        host.await("an answer", () -> !answers.isEmpty());
        // Running Android once more after the first answer lets any second callback arrive before
        // the size is checked.
        host.idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void aNon2xxStatusIsInvalidEvenWithAJsonBody() {
        // A token the backend never issued must end in onInvalid alone, never in onValid.
        new Backend().checkAccessToken("unknown", new Backend.CheckAccessTokenReactivity() {
            @Override
            public void onValid(JSONObject user) {
                answers.add("valid " + user);
            }

            @Override
            public void onInvalid() {
                answers.add("invalid");
            }
        });
        awaitOneAnswer();
        assertEquals("invalid", answers.get(0));
    }

    @Test
    public void aPurchaseWhoseStatusIsNot1Fails() throws Exception {
        host.call(com.pelrevex.airapp.YwttContext.CONST_SDK_INIT);
        // A trial user from the tryout endpoint supplies an authorization the backend knows, so
        // only the purchase data can cause a refusal.
        String authorization = new JSONObject(postTryout()).getString("authorization");
        // An empty purchaseToken with this signature must lead to exactly one onFailure.
        new Backend().purchase(authorization, "{\"purchaseToken\":\"\"}", "c2lnbmVk", new Backend.IAPReactivity() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        });
        awaitOneAnswer();
        assertEquals("failure", answers.get(0));
    }

    @Test
    public void theApplicationThatTryoutSendsIsValidAnEmptyOneInvalidWithTheAlertCode() {
        host.call(com.pelrevex.airapp.YwttContext.CONST_SDK_INIT);
        Backend.CheckUserApplicationReactivity reactivity = new Backend.CheckUserApplicationReactivity() {
            @Override
            public void onValid() {
                answers.add("valid");
            }

            @Override
            public void onInvalid(String alertCode) {
                answers.add("invalid " + alertCode);
            }
        };
        // The "Android/package/version" string, built from O2t's fields after init, is accepted.
        // An empty string is refused with alert code 1.
        new Backend().checkUserApplication("Android/" + O2t.PACKAGE_NAME + "/" + O2t.VERSION_NAME, reactivity);
        awaitOneAnswer();
        // remove empties the list, so the second awaitOneAnswer again expects exactly one entry.
        assertEquals("valid", answers.remove(0));
        new Backend().checkUserApplication("", reactivity);
        awaitOneAnswer();
        assertEquals("invalid 1", answers.get(0));
    }

    private String postTryout() {
        List<String> user = new ArrayList<>();
        new Backend().tryout(new Backend.TryoutReactivity() {
            @Override
            public void onSuccess(JSONObject created) {
                user.add(created.toString());
            }

            @Override
            public void onFailure() {
            }
        });
        // Waiting through AirHost keeps the main looper running while the request is answered. The
        // created user's JSON is returned as text.
        host.await("a trial user", () -> !user.isEmpty());
        return user.get(0);
    }
}
