/*
 * Holds the three API-key setting names; toString returns each constant's string rather than its
 * enum name.
 */
package com.valdador.plugin.datasource.rest.component.auth.enums;

public enum ApiKeyConfigFieldKeys {

    KEY_FIELD_KEY("api_key_key"),
    VALUE_FIELD_KEY("api_key_value"),
    ADD_TO_FIELD_KEY("api_key_add_to");

    String value;

    ApiKeyConfigFieldKeys(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
