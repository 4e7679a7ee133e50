/*
 * Persisted form of a bearer-token authorization: one token column in its own table. The builder
 * constructor sets the type to BEARER_TOKEN, and setToken allows the stored token to be replaced.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;

@Entity
@Table(name = "pm_ds_rest_bearer_token_config")
public class BearerTokenConfiguration extends AuthorizationConfiguration {

    /**
     * As long as the OAuth token, so signed tokens with claims fit.
     */
    @Column(length = 4000)
    private String token;

    @Builder
    public BearerTokenConfiguration(String id, String name, String description, String token) {
        super(id, name, description, AuthorizationType.BEARER_TOKEN);
        this.token = token;
    }

    /**
     * Needed by JPA, which creates entities with no arguments when it reads rows.
     */
    public BearerTokenConfiguration() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
