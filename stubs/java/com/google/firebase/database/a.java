// Stand-in for the realtime database client: a snapshot of the value at one path.
package com.google.firebase.database;

import java.util.Map;

public final class a {
    private final Object value;

    a(Object value) {
        this.value = value;
    }

    /** The value, null when there is none. */
    public Object a() {
        return value;
    }

    /** The value as the given type; a number is converted when an Integer is asked. */
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> type) {
        if (value instanceof Number && type == Integer.class) return (T) Integer.valueOf(((Number) value).intValue());
        return type.cast(value);
    }

    /** Whether the value has the given child. */
    public boolean b(String child) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(child);
    }

    /** A snapshot of the given child. */
    public a a(String child) {
        return new a(value instanceof Map ? ((Map<?, ?>) value).get(child) : null);
    }
}
