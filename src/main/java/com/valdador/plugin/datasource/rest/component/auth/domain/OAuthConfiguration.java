/*
 * Persisted form of an OAuth 2 authorization, keeping the grant type, token URL, user and client
 * credentials, scope, resource, client-authentication choice, addTo and a token in its own table.
 * The builder constructor sets the type to OAUTH2 and sends id, name and description to
 * AuthorizationConfiguration. Each column has a getter and a setter, so the stored token or any
 * other setting can be replaced on a loaded entity.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;

@Entity
@Table(name = "pm_ds_rest_oauth_config")
public class OAuthConfiguration extends AuthorizationConfiguration {

    @Column
    private String grantType;
    @Column
    private String accessTokenUrl;
    @Column
    private String username;
    @Column
    private String password;
    @Column
    private String clientId;
    @Column
    private String clientSecret;
    @Column
    private String scope;
    @Column
    private String resource;
    @Column
    private String clientAuthentication;
    @Column
    private String addTo;
    /**
     * Only the token gets 4000 characters; the other columns keep the JPA default length of 255.
     */
    @Column(length = 4000)
    private String token;

    /**
     * Lombok makes a builder from these fourteen parameters, so builder calls name each field
     * instead of relying on this long positional list.
     */
    @Builder
    public OAuthConfiguration(String id, String name, String description, String grantType, String accessTokenUrl, String username,
                              String password, String clientId, String clientSecret, String scope, String resource,
                              String clientAuthentication, String addTo, String token) {
        super(id, name, description, AuthorizationType.OAUTH2);
        // Fields are assigned in alphabetical order rather than parameter order. Each assignment
        // is made by name, so the order has no effect on the result.
        this.accessTokenUrl = accessTokenUrl;
        this.addTo = addTo;
        this.clientAuthentication = clientAuthentication;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.grantType = grantType;
        this.password = password;
        this.resource = resource;
        this.scope = scope;
        this.token = token;
        this.username = username;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getScope() {
        return scope;
    }

    public String getResource() {
        return resource;
    }

    public String getClientAuthentication() {
        return clientAuthentication;
    }

    public String getAddTo() {
        return addTo;
    }

    public String getToken() {
        return token;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl = accessTokenUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setClientAuthentication(String clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    public void setAddTo(String addTo) {
        this.addTo = addTo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Hibernate creates the object through this constructor first and then fills its fields from
     * the row.
     */
    public OAuthConfiguration() {
        //Hibernate
    }
}
