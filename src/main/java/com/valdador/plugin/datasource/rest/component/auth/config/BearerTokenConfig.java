/*
 * Immutable holder of a single bearer token string, set through the annotated constructor so that
 * tools reading ConstructorProperties can bind it by name.
 */
package com.valdador.plugin.datasource.rest.component.auth.config;

import java.beans.ConstructorProperties;

public class BearerTokenConfig {

    private final String token;

    @ConstructorProperties({"token"})
    public BearerTokenConfig(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
