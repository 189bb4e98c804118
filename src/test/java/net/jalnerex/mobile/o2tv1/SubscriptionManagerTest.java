/*
 * Checks SubscriptionManager's lookup by id, using subscriptions whose launch only records
 * getReactivity(). In this test that value is the name passed as the fourth constructor argument,
 * so the launched list shows which subscription ran.
 */
package net.jalnerex.mobile.o2tv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManagerTest {
    private final List<String> launched = new ArrayList<>();

    private Subscription<Object, Object> subscription(String id, String name) {
        return new Subscription<Object, Object>(id, null, null, name) {
            @Override
            void launch() {
                launched.add(getReactivity());
            }
        };
    }

    @Test
    public void anIdAddedAgainReplacesTheOldSubscriptionAndAnUnknownIdLaunchesNothing() {
        SubscriptionManager manager = new SubscriptionManager();
        manager.add(subscription("AAA", "first"));
        Subscription<Object, Object> consumption = subscription("consumption", "consumption");
        manager.add(consumption);
        Subscription<Object, Object> second = subscription("AAA", "second");
        // Adding a second subscription with id AAA replaces the first and leaves other ids alone.
        // Launching the unknown id "iap" records nothing and does not throw, so only "second"
        // appears.
        manager.add(second);

        assertSame(second, manager.get("AAA"));
        assertSame(consumption, manager.get("consumption"));
        assertNull(manager.get("iap"));
        manager.launch("iap");
        manager.launch("AAA");
        assertEquals(List.of("second"), launched);
    }
}
