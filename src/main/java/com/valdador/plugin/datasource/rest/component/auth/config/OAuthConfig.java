/*
 * Carries the settings for an OAuth authorization: grant type, token endpoint URL, user and client
 * credentials, scope, resource, client-authentication choice, addTo setting and a token. Every
 * field except the token is final and set only through the constructor. The token alone can be
 * read with getToken and replaced with setToken, so its value can change without rebuilding the
 * rest of the object.
 */
package com.valdador.plugin.datasource.rest.component.auth.config;

import java.beans.ConstructorProperties;

public class OAuthConfig {

    private final String grantType;
    private final String accessTokenUrl;
    private final String username;
    private final String password;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    private final String resource;
    private final String clientAuthentication;
    private final String addTo;
    /**
     * The one non-final field. It starts as whatever the constructor received, which may be null,
     * and changes only through setToken.
     */
    private String token;

    /**
     * The eleven names must match the constructor's parameters in the same order; a reordered list
     * would bind values to the wrong fields.
     */
    @ConstructorProperties({"grantType", "accessTokenUrl", "username", "password", "clientId", "clientSecret", "scope", "resource", "clientAuthentication", "addTo", "token"})
    public OAuthConfig(String grantType, String accessTokenUrl, String username, String password, String clientId,
                       String clientSecret, String scope, String resource, String clientAuthentication, String addTo, String token) {
        this.grantType = grantType;
        this.accessTokenUrl = accessTokenUrl;
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
        this.resource = resource;
        this.clientAuthentication = clientAuthentication;
        this.addTo = addTo;
        this.token = token;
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

    public void setToken(String token) {
        this.token = token;
    }
}
