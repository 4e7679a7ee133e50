/*
 * Holds a username and password fixed at construction; @ConstructorProperties lets binders that
 * honour it pass properties named username and password to the constructor.
 */
package com.valdador.plugin.datasource.rest.component.auth.config;

import java.beans.ConstructorProperties;

/**
 * Immutable holder for basic authentication credentials.
 */
public class BasicAuthConfig {

    private final String username;
    private final String password;

    @ConstructorProperties({"username", "password"})
    public BasicAuthConfig(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
