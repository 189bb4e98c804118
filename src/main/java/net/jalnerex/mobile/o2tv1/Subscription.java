/*
 * Base for a screen entry that is looked up by id: it stores the id, the activity to start from,
 * optional data and a reactivity callback, and each subclass's launch() starts its screen. The
 * generic getters cast to whatever type the caller expects, so a wrong type fails at the caller
 * with a ClassCastException.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;

public abstract class Subscription<Data, Reactivity> {

    private String id;
    private Activity activity;
    private Data data;
    private Reactivity reactivity;

    // Contrustor
    public Subscription(String id, Activity activity, Data data, Reactivity reactivity) {
        this.id = id;
        this.activity = activity;
        this.data = data;
        this.reactivity = reactivity;

    }

    public String getId() {
        return this.id;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public <Data> Data getData() {
        return (Data) this.data;
    }

    public <Reactivity> Reactivity getReactivity() {
        return (Reactivity) this.reactivity;
    }

    abstract void launch();

}
