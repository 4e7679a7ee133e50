// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.component;

import java.util.Map;

/**
 * A configured instance's saved values by parameter id, already converted to each parameter's
 * type by the definition that made them.
 */
public class Parameters {

    private final Map<String, Object> values;

    public Parameters(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Null for an optional parameter that was left out and has no default.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String id) {
        return (T) values.get(id);
    }
}
