// Stand-in for Firebase Performance's session message (an SDK internal under the name that
// session/a_2 imports): a session id and its verbosities, made by the builder c_2.
package com.google.firebase.perf.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class k {
    private final String sessionId;
    private final List<l> verbosities;

    private k(String sessionId, List<l> verbosities) {
        this.sessionId = sessionId;
        this.verbosities = Collections.unmodifiableList(verbosities);
    }

    public static c_2 Y() {
        return new c_2();
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<l> getSessionVerbosityList() {
        return verbosities;
    }

    public static final class c_2 {
        private String sessionId;
        private final List<l> verbosities = new ArrayList<>();

        public c_2 N(String id) {
            sessionId = id;
            return this;
        }

        public c_2 M(l verbosity) {
            verbosities.add(verbosity);
            return this;
        }

        public k a() {
            return new k(sessionId, new ArrayList<>(verbosities));
        }
    }
}
