// Stand-in for the analytics tracker library, which is not available here. It records what it is
// told and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracker.
 */
public class d {
    private static d instance;

    public String account;
    public String referrer;
    /**
     * Custom variables by slot: {name, value}.
     */
    public final Map<Integer, String[]> customVariables = new HashMap<Integer, String[]>();
    public final List<String> pages = new ArrayList<String>();

    public static d a() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /**
     * Starts tracking for an account.
     */
    public void a(String account, Context context) {
        this.account = account;
    }

    /**
     * Would start a new session.
     */
    public void d() {
    }

    /**
     * Would send what was tracked.
     */
    public void f() {
    }

    public void b(String referrer) {
        this.referrer = referrer;
    }

    public void a(int slot, String name, String value) {
        customVariables.put(slot, new String[]{name, value});
    }

    /**
     * Tracks a page view.
     */
    public void a(String page) {
        pages.add(page);
    }
}
