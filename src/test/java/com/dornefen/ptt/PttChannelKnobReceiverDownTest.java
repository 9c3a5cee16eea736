/*
 * Puts the service in two private calls and checks that channel-key and knob broadcasts move the
 * active call between neighbouring entries of the service's call list. firstActive selects the
 * first call, so each step can be checked against a known position.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel keys and knobs move the active call through the call list. */
@RunWith(RobolectricTestRunner.class)
public class PttChannelKnobReceiverDownTest {
    @Rule
    public final RunningService ptt = new RunningService();

    private String active() {
        return ptt.service.getActiveCall().getContact().getUri();
    }

    /**
     * Selecting the first call and idling fixes the start position; the list is the service's own
     * order, the order the steps move through.
     */
    private List<PttpCall> firstActive() {
        PTTService service = ptt.inCallWith("sip:bob@ptt", "sip:carol@ptt");
        List<PttpCall> calls = service.getCalls();
        calls.get(0).select();
        ptt.idle();
        return calls;
    }

    @Test
    public void nextAndPreviousChannelKeysSelectTheNeighbouringCall() {
        List<PttpCall> calls = firstActive();

        ptt.broadcast(new Intent("com.ruggear.intent.action.PTT.CHANNEL.next"));
        // Next moves from index 0 to index 1.
        assertEquals(calls.get(1).getContact().getUri(), active());

        ptt.broadcast(new Intent("com.ruggear.intent.action.PTT.CHANNEL.prev"));
        assertEquals(calls.get(0).getContact().getUri(), active());
    }

    @Test
    public void knobTurnedToAHigherOrLowerFrequencySelectsTheNextOrPreviousCall() {
        List<PttpCall> calls = firstActive();

        // Going from the start to frequency 5 selects the next call; then 3, lower than 5, selects
        // the previous one again.
        ptt.broadcast(new Intent("com.dfl.knob").putExtra("frequencyNum", 5));
        assertEquals(calls.get(1).getContact().getUri(), active());

        ptt.broadcast(new Intent("com.dfl.knob").putExtra("frequencyNum", 3));
        assertEquals(calls.get(0).getContact().getUri(), active());
    }
}
