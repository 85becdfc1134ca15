/*
 * Models one performance session: an id, a timer taken from the clock at creation, and a gauge
 * flag. d() makes a session with a random id and sets the flag from o(). The Parcel constructor
 * and writeToParcel carry the same three fields. a() and b() turn sessions into k protos, and f()
 * checks the timer against a configured limit.
 */
package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.d_2;
import com.google.firebase.perf.j.g;
import com.google.firebase.perf.k.k;
import com.google.firebase.perf.k.l;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Represents a Performance Monitoring session.
 */
public class a_2 implements Parcelable {

    private final String sessionId;
    private final g timer;
    private boolean gaugesEnabled = false;

    public a_2(String sessionId, com.google.firebase.perf.j.a_2 clock) {
        this.sessionId = sessionId;
        this.timer = clock.a();
    }

    /**
     * Fields are read in the same order writeToParcel writes them: string, then byte, then
     * parcelable. Changing one side without the other would misread the data.
     */
    private a_2(Parcel in) {
        this.sessionId = in.readString();
        this.gaugesEnabled = in.readByte() != 0;
        this.timer = in.readParcelable(g.class.getClassLoader());
    }

    /**
     * Only indexes 1 and up are checked for gauges. So sessions [A off, B on, C on] give [B, A,
     * C], and if no later session has gauges the order is kept. An empty list returns null, not an
     * empty array.
     */
    public static k[] b(List<a_2> sessions) {
        // Moves the first later session with gauges enabled to the front,
        // swapping it with the first session
        if (sessions.isEmpty()) {
            return null;
        }

        k[] protos = new k[sessions.size()];
        k firstProto = sessions.get(0).a();
        int swappedPos = 0;
        for (int i = 1; i < sessions.size(); i++) {
            k proto = sessions.get(i).a();
            if (swappedPos == 0 && sessions.get(i).i()) {
                swappedPos = i;
                protos[0] = proto;
                protos[i] = firstProto;
            } else {
                protos[i] = proto;
            }
        }
        if (swappedPos == 0) {
            protos[0] = firstProto;
        }

        return protos;
    }

    public static a_2 d() {
        // Removing the hyphens turns the 36-character UUID text into 32 hex characters.
        String sessionId = UUID.randomUUID().toString().replaceAll("\\-", "");
        a_2 session = new a_2(sessionId, new com.google.firebase.perf.j.a_2());
        session.n(o());
        return session;
    }

    public static boolean o() {
        d_2 configResolver = d_2.f();
        // True only when I() holds and a draw in [0, 1) falls below B(). With B() at 0.25, about
        // one session in four gets gauges.
        return configResolver.I() && (Math.random() < configResolver.B());
    }

    public k a() {
        k.c_2 sessionProto = k.Y().N(sessionId);
        if (gaugesEnabled) {
            sessionProto.M(l.GAUGES_AND_SYSTEM_EVENTS);
        }
        return sessionProto.a();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public g e() {
        return timer;
    }

    public boolean f() {
        // Duration in microseconds.
        long duration = timer.b();

        long maxDurationMin = d_2.f().y();

        // toMinutes truncates, so 90,000,000 µs counts as 1 minute. The result is true only when
        // that is strictly above y().
        if (TimeUnit.MICROSECONDS.toMinutes(duration) > maxDurationMin) {
            return true;
        } else {
            return false;
        }
    }

    public boolean h() {
        return gaugesEnabled;
    }

    public boolean i() {
        return gaugesEnabled;
    }

    public String l() {
        return sessionId;
    }

    public void n(boolean gaugesEnabled) {
        this.gaugesEnabled = gaugesEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeByte((byte) (gaugesEnabled ? 1 : 0));
        dest.writeParcelable(timer, 0);
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
