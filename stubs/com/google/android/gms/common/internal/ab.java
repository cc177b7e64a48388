// Stand-in for Play services' internal Objects helper: equality, hash code and toString building.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class ab {
    private ab() {
    }

    /** Equality that treats two nulls as equal. */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Hash code of the given values together. */
    public static int a(Object... values) {
        return Arrays.hashCode(values);
    }

    /** Starts a toString of the form ClassName{name=value, ...}. */
    public static ToStringHelper a(Object instance) {
        return new ToStringHelper(instance);
    }

    public static final class ToStringHelper {
        private final StringBuilder text;
        private boolean first = true;

        private ToStringHelper(Object instance) {
            text = new StringBuilder(instance.getClass().getSimpleName()).append('{');
        }

        /** Adds one name=value pair. */
        public ToStringHelper a(String name, Object value) {
            if (!first) text.append(", ");
            first = false;
            text.append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return new StringBuilder(text).append('}').toString();
        }
    }
}
