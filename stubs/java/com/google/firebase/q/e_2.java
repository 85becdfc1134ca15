// Stand-in for Firebase's global registry of library versions (an SDK internal under the name that
// q/d_2 reads): libraries register themselves, and b() gives those registered so far.
package com.google.firebase.q;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class e_2 {
    private static final e_2 INSTANCE = new e_2();
    private final Set<g> versions = new LinkedHashSet<>();

    public static e_2 a() {
        return INSTANCE;
    }

    public synchronized void register(g version) {
        versions.add(version);
    }

    public synchronized Set<g> b() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
