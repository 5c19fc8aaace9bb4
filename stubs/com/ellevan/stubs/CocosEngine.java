// Stand-in for the Cocos2d-x game's C++ side: what JavaInterface's and IAPControlCC's native
// methods reach. It stores the login date and count as the game's save file would, and records
// each call that reaches the engine, so that a run can read what the engine received.
package com.ellevan.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CocosEngine {
    /** Each call as "name(arg, arg)", in the order the engine received them. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The stored login date, yyyy-MM-dd, or "null" while none is stored. */
    public static String loginDate = "null";
    public static int loginDays = 0;
    public static int payMoneyCount = 0;

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    public static void reset() {
        calls.clear();
        loginDate = "null";
        loginDays = 0;
        payMoneyCount = 0;
    }
}
