// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.core.type;

import java.util.List;

/**
 * Parameter types, each turning a saved value (as a form or JSON body gives it) into its Java
 * type.
 */
public enum Types {
    STRING {
        @Override
        public Object convert(Object value) {
            return String.valueOf(value);
        }
    },
    STRING_ARRAY {
        @Override
        public Object convert(Object value) {
            if (value instanceof String[]) {
                return value;
            }
            if (value instanceof List) {
                return ((List<?>) value).stream().map(String::valueOf).toArray(String[]::new);
            }
            return new String[]{String.valueOf(value)};
        }
    },
    INTEGER {
        @Override
        public Object convert(Object value) {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return Integer.valueOf(String.valueOf(value).trim());
        }
    };

    public abstract Object convert(Object value);
}
