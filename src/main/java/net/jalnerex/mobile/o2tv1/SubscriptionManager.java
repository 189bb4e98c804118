package net.jalnerex.mobile.o2tv1;

import java.util.ArrayList;
import java.util.Iterator;

public class SubscriptionManager {

    // ArrayList of Subscription
    private ArrayList<Subscription<?, ?>> subscriptions = new ArrayList<>();

    public SubscriptionManager() {

    }

    /**
     * Linear search that returns the subscription with this id, or null. When nothing matches, the
     * index ends equal to size, which the check below catches.
     */
    public Subscription<?, ?> get(String id) {
        Subscription<?, ?> currentSub = null;
        int currentSubIndex = 0;

        if (this.subscriptions.size() > 0) {

            Iterator iterator = this.subscriptions.iterator();
            while (iterator.hasNext()) {
                if (((Subscription) iterator.next()).getId().equals(id)) {
                    //Found a subscription
                    break;
                }
                currentSubIndex++;
            }
            // Not found: keep null
            if (currentSubIndex < this.subscriptions.size()) {
                currentSub = this.subscriptions.get(currentSubIndex);
            }
        }

        return currentSub;
    }

    // Add a new subscription with the same id will override
    public void add(Subscription<?, ?> s) {
        // Keeps ids unique. A subscription with an existing id replaces the old one in place and
        // keeps its position; otherwise it is appended.
        if (this.subscriptions.size() > 0) {
            // Check if exists the same ID
            int existed = -1;
            for (int i = 0; i < this.subscriptions.size(); i++) {
                if (s.getId().equals(this.subscriptions.get(i).getId())) {
                    existed = i; // If existed, replace
                }
            }
            if (existed != -1) {
                this.subscriptions.set(existed, s);
            } else {
                this.subscriptions.add(s);
            }
        } else {
            this.subscriptions.add(s);
        } // Otherwise
    }


    // Launching a subscription to expose a new activity
    public void launch(String id) {
        // Find the subscription
        int currentSubIndex = 0;

        // Same search as get. An unknown id launches nothing.
        if (this.subscriptions.size() > 0) {

            Iterator iterator = this.subscriptions.iterator();
            while (iterator.hasNext()) {
                if (((Subscription) iterator.next()).getId().equals(id)) {
                    //Found a subscription
                    break;
                }
                currentSubIndex++;
            }
            // Not found: nothing to launch
            if (currentSubIndex < this.subscriptions.size()) {
                this.subscriptions.get(currentSubIndex).launch();
            }
        }
    }

}
