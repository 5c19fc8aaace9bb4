// Stand-in for the Unity player, which IAPControlU3D reaches by reflection. It keeps each
// message that would go to a Unity GameObject, so that a run can read what Unity received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as "object.method(argument)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String argument) {
        messages.add(object + "." + method + "(" + argument + ")");
    }
}
