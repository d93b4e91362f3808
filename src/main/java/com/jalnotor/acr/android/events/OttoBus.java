package com.jalnotor.acr.android.events;

import android.util.Log;

import com.squareup.otto.Bus;

/**
 * Bus class used to send events
 */
public class OttoBus {

    Bus bus;

    /**
     * One time bean init
     */
    public OttoBus(){
        // bus is always null here, so every instance creates its own Bus; events reach only
        // objects registered on the same instance.
        if(bus == null){
            bus = new Bus();
        }
    }

    /**
     * Register component to the bus
     * If it has some @Subscribe in it it will receive them
     *
     * @param object
     */
    public void registerToBus(Object object) {
        bus.register(object);
    }

    /**
     * unregister from bus to avoid refs
     * @param object
     */
    public void unregisterFromBus(Object object) {
        // Otto throws when unregistering an object it does not hold; this is logged so teardown
        // continues.
        try{
            bus.unregister(object);
        }
        catch (Exception ex){
            Log.e("BS", "Bus unregister error: " + ex.getMessage());
        }
    }

    /**
     * Post an event.
     * Anyone registered with a @Subscribe of the object sent to postToBus
     * with compatible type will trigger
     * @param object
     */
    public void postToBus(final Object object) {
        // An exception from a subscriber is printed and never reaches the caller.
        try{
            bus.post(object);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
