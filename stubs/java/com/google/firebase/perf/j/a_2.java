// Stand-in for Firebase Performance's clock (an SDK internal under the name that session/a_2
// calls): a() gives a new timer.
package com.google.firebase.perf.j;

public class a_2 {
    public g a() {
        return new g();
    }
}
