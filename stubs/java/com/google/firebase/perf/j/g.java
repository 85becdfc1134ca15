// Stand-in for Firebase Performance's timer (an SDK internal under the name that session/a_2
// imports): taken when made, it tells the microseconds since then and travels in a Parcel.
package com.google.firebase.perf.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class g implements Parcelable {
    private final long startMicros;

    public g() {
        this(nowMicros());
    }

    private g(long startMicros) {
        this.startMicros = startMicros;
    }

    private static long nowMicros() {
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }

    public long b() {
        return nowMicros() - startMicros;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startMicros);
    }

    public static final Creator<g> CREATOR = new Creator<g>() {
        @Override
        public g createFromParcel(Parcel in) {
            return new g(in.readLong());
        }

        @Override
        public g[] newArray(int size) {
            return new g[size];
        }
    };
}
