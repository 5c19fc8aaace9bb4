/*
 * Checks that EventManager delivers each game event only to the listeners added for that event, in
 * the order they were added. The data, and for custom events the name too, must reach the
 * listeners unchanged.
 */
package com.ellevan.sdk;

import com.ellevan.SdkTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EventManagerTest extends SdkTest {

    @Test
    public void eachEventReachesItsListenersInTheOrderAdded() {
        List<String> calls = new ArrayList<>();
        EventManager events = EventManager.getInstance();
        // Start and custom events each get two listeners to test ordering. The other events get
        // one each, which tests that no event reaches another event's listeners.
        events.addGameStartEventListen(data -> calls.add("start 1 " + data));
        events.addGameStartEventListen(data -> calls.add("start 2 " + data));
        events.addGameOverEventListen(data -> calls.add("over " + data));
        events.addGamePauseEventListen(data -> calls.add("pause " + data));
        events.addGameResumeEventListen(data -> calls.add("resume " + data));
        events.addGameCustomEventListen((name, data) -> calls.add("custom 1 " + name + " " + data));
        events.addGameCustomEventListen((name, data) -> calls.add("custom 2 " + name + " " + data));

        // Events fire in a different order from the one their listeners were added in, and the
        // expected list follows the firing order.
        EventManager.getInstance().onGameStart("a");
        EventManager.getInstance().onGamePause("b");
        EventManager.getInstance().onGameResume("c");
        EventManager.getInstance().onGameOver("d");
        EventManager.getInstance().onCustomEvent("boss", "e");

        assertEquals(Arrays.asList("start 1 a", "start 2 a", "pause b", "resume c", "over d",
                "custom 1 boss e", "custom 2 boss e"), calls);
    }
}
