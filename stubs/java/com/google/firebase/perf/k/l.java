// Stand-in for Firebase Performance's session verbosity (an SDK internal under the name that
// session/a_2 imports).
package com.google.firebase.perf.k;

public enum l {
    GAUGES_AND_SYSTEM_EVENTS
}
