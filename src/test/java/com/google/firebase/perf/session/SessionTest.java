/*
 * Checks four behaviours of a_2, under Robolectric so that android.os.Parcel works: how b orders
 * and converts a list, when f reports expiry, that a Parcel round trip keeps the id, the flag and
 * the timer, and that d gives distinct 32-digit lowercase hex ids. Instances are built either
 * through the constructor plus n, or from a Parcel that was written by hand or by writeToParcel.
 */
package com.google.firebase.perf.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.firebase.perf.config.d_2;
import com.google.firebase.perf.k.k;
import com.google.firebase.perf.k.l;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * A fresh com.google.firebase.perf.j.a_2 goes into each instance, and n sets the flag. The
     * tests expect that flag back from h and in the verbosity list of the converted proto.
     */
    private static a_2 session(String id, boolean gauges) {
        a_2 session = new a_2(id, new com.google.firebase.perf.j.a_2());
        session.n(gauges);
        return session;
    }

    private static a_2 throughParcel(Parcel parcel) {
        // Writing leaves the position at the end, so the parcel is rewound before reading. It is
        // recycled once the copy exists, so callers must not touch it again.
        parcel.setDataPosition(0);
        a_2 copy = a_2.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void protosPutTheFirstLaterGaugesSessionFirst() {
        // An empty list is expected to give null, not an empty array.
        assertNull(a_2.b(Collections.emptyList()));

        // With inputs plain, g1 and g2 the expected order is g1, plain, g2. The first flagged
        // entry trades places with index 0, and the later flagged one keeps its place.
        k[] protos = a_2.b(Arrays.asList(session("plain", false), session("g1", true), session("g2", true)));
        assertEquals("g1", protos[0].getSessionId());
        assertEquals("plain", protos[1].getSessionId());
        assertEquals("g2", protos[2].getSessionId());
        assertEquals(Collections.singletonList(l.GAUGES_AND_SYSTEM_EVENTS), protos[0].getSessionVerbosityList());
        assertTrue(protos[1].getSessionVerbosityList().isEmpty());
    }

    @Test
    public void aSessionOlderThanTheMaximumHasExpired() {
        assertFalse(session("new", false).f());

        // One past the limit from d_2.f().y(), which is taken here as minutes, so the start time
        // written below lies just beyond it.
        long minutes = d_2.f().y() + 1;
        Parcel parcel = Parcel.obtain();
        // Fields are written in the order the CREATOR is expected to read them: the id, a flag
        // byte (0 here), a timer class name, then a wall-clock start time in microseconds.
        parcel.writeString("old");
        parcel.writeByte((byte) 0);
        parcel.writeString(com.google.firebase.perf.j.g.class.getName());
        // Example: if y() gave 240, the start would be 241 minutes, or 14,460,000,000
        // microseconds, before now.
        parcel.writeLong(TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()) - TimeUnit.MINUTES.toMicros(minutes));
        assertTrue(throughParcel(parcel).f());
    }

    @Test
    public void aParcelRoundTripKeepsIdFlagAndTimer() {
        a_2 session = session("abc", true);
        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        a_2 copy = throughParcel(parcel);
        assertEquals("abc", copy.l());
        assertTrue(copy.h());
        // The original's elapsed time is read after the copy's, so it has run at least as long. A
        // copy that lands between zero and that value shows its start time crossed the parcel.
        long elapsed = copy.e().b();
        assertTrue(elapsed >= 0 && elapsed <= session.e().b());
    }

    @Test
    public void newSessionsGetRandomHexIds() {
        // Each of two calls to d is expected to give 32 lowercase hex digits, and the two must
        // differ.
        List<String> ids = Arrays.asList(a_2.d().l(), a_2.d().l());
        assertTrue(ids.get(0).matches("[0-9a-f]{32}"));
        assertNotEquals(ids.get(0), ids.get(1));
    }
}
