/*
 * Immutable holder of an API key's key, value and addTo string, set once through the constructor
 * and read back through getters.
 */
package com.valdador.plugin.datasource.rest.component.auth.config;

import java.beans.ConstructorProperties;

public class ApiKeyConfig {

    private final String key;
    private final String value;
    private final String addTo;

    /**
     * Names bind to constructor parameters by position, so this list must keep the same order as
     * the parameters.
     */
    @ConstructorProperties({"key", "value", "addTo"})
    public ApiKeyConfig(String key, String value, String addTo) {
        this.key = key;
        this.value = value;
        this.addTo = addTo;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getAddTo() {
        return addTo;
    }
}
