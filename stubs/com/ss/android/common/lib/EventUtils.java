// Stand-in for the tracker's EventUtils: records each event it is told, one line per event.
package com.ss.android.common.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventUtils {
    /** "register method success", "update_level level", "purchase type name id num channel currency success amount". */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    private EventUtils() {
    }

    public static void setRegister(String method, boolean success) {
        events.add("register " + method + " " + success);
    }

    public static void setUpdateLevel(int level) {
        events.add("update_level " + level);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
        events.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
