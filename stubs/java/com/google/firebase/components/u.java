// Stand-in for a Firebase component dependency (an SDK internal under the name that q/d_2
// imports): l(type) depends on the set of all instances of that type.
package com.google.firebase.components;

public final class u {
    private final Class<?> type;

    private u(Class<?> type) {
        this.type = type;
    }

    public static u l(Class<?> type) {
        return new u(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof u && ((u) other).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
