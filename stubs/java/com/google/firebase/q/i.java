// Stand-in for Firebase's user-agent publisher interface (an SDK internal under the name that
// q/d_2 implements).
package com.google.firebase.q;

public interface i {
    String a();
}
