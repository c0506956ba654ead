/*
 * Stand-in for com.jacob.com.Variant of JACOB (the Java-COM bridge), which needs Windows COM and
 * cannot run here. Only what evsalix.TerminalClient uses: the four constructors and toString().
 * A by-ref Variant is an out parameter; the Dispatch stand-in writes the answer into it.
 */
package com.jacob.com;

public class Variant {

    private Object value;
    private final boolean byRef;

    public Variant() {
        this(null, false);
    }

    public Variant(boolean value) {
        this(Boolean.valueOf(value), false);
    }

    public Variant(Object value) {
        this(value, false);
    }

    public Variant(Object value, boolean byRef) {
        this.value = value;
        this.byRef = byRef;
    }

    // out parameter written by Dispatch.call
    void putValue(Object value) {
        if (byRef) {
            this.value = value;
        }
    }

    Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
