// Stand-in for Firebase Performance's config resolver (an SDK internal under the name that
// session/a_2 imports): holds the settings that sessions read, at their defaults.
package com.google.firebase.perf.config;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private final boolean performanceCollectionEnabled = true;
    private final double sessionsSamplingRate = 0.01;
    private final long sessionsMaxDurationMinutes = 4 * 60;

    public static d_2 f() {
        return INSTANCE;
    }

    public boolean I() {
        return performanceCollectionEnabled;
    }

    public double B() {
        return sessionsSamplingRate;
    }

    public long y() {
        return sessionsMaxDurationMinutes;
    }
}
