// Stand-in for Firebase Performance Monitoring, a Google service that is not to be had here: a
// trace measures the time until it is stopped and logs it.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    public static Trace startTrace(String name) {
        return new Trace(name);
    }
}
