/*
 * The test object itself subscribes to EventBus and counts LocationEvent posts while the receiver
 * handles one providers-changed intent. Default delivery runs on the posting thread, so the count
 * is final once onReceive returns.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.LocationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {
    public int events;

    @Subscribe
    public void onMessageEvent(LocationReceiver.LocationEvent event) {
        events++;
    }

    @Test
    public void providerChangeAsksTheServiceToStartLocationAgain() {
        EventBus.getDefault().register(this);
        // Unregistering in finally keeps this object off the default bus even if onReceive throws.
        try {
            new LocationReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        } finally {
            EventBus.getDefault().unregister(this);
        }

        assertEquals(1, events);
    }
}
