// Stand-in for a Firebase Performance trace: measures from its start until stop() and logs it.
package com.google.firebase.perf.metrics;

import android.util.Log;

public final class Trace {
    private final String name;
    private final long start = System.nanoTime();

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
        Log.i("FirebasePerformance", name + ": " + (System.nanoTime() - start) / 1000 + " us");
    }
}
