package com.vallerex.otp;

/**
 * One process-wide holder for a single mutable Object, reached through SHARED_INSTANCE.
 */
public class ValueHolder {
    public static final ValueHolder SHARED_INSTANCE = new ValueHolder();
    private Object value;

    private ValueHolder() {
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
