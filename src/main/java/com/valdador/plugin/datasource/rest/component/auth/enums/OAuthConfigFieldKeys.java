/*
 * Gathers OAuth 2.0 string constants whose toString returns the given value instead of the enum
 * name. The first eleven are oauth2_-prefixed setting keys, one for each setting the service
 * copies into an OAuth entity.
 */
package com.valdador.plugin.datasource.rest.component.auth.enums;

public enum OAuthConfigFieldKeys {

    GRANT_TYPE_FIELD_KEY("oauth2_grant_type"),
    ACCESS_TOKEN_URL_FIELD_KEY("oauth2_access_token_url"),
    USERNAME_FIELD_KEY("oauth2_username"),
    PASSWORD_FIELD_KEY("oauth2_password"),
    CLIENT_ID_FIELD_KEY("oauth2_client_id"),
    CLIENT_SECRET_FIELD_KEY("oauth2_client_secret"),
    SCOPE_FIELD_KEY("oauth2_scope"),
    RESOURCE_FIELD_KEY("oauth2_resource"),
    CLIENT_AUTHENTICATION_FIELD_KEY("oauth2_client_authentication"),
    ADD_TO_FIELD_KEY("oauth2_add_to"),
    TOKEN_FIELD_KEY("oauth2_token"),

    /**
     * Unlike the field keys above, these bare names carry no oauth2_ prefix.
     */
    GRANT_TYPE("grant_type"),
    SCOPE("scope"),
    RESOURCE("resource"),

    CLIENT_CREDENTIALS("client_credentials"),
    PASSWORD_CREDENTIALS("password_credentials"),

    SEND_AS_BASIC("send_as_basic"),

    CLIENT_ID("client_id"),
    CLIENT_SECRET("client_secret"),
    USERNAME("username"),
    PASSWORD("password"),
    ACCESS_TOKEN("access_token"),
    REQUEST_HEADER("request_header"),
    /**
     * The only value here with a capital letter; it is the exact name of the HTTP Authorization
     * header.
     */
    AUTHORIZATION_HEADER_NAME("Authorization");

    String value;

    OAuthConfigFieldKeys(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
