/*
 * Holds the single bearer-token setting key, whose string toString returns instead of the constant
 * name.
 */
package com.valdador.plugin.datasource.rest.component.auth.enums;

public enum BearerTokenConfigFieldKeys {

    VALUE_FIELD_KEY("bearer_token_value");

    String value;

    BearerTokenConfigFieldKeys(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
