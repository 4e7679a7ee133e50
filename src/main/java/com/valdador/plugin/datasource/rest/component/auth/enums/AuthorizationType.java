/*
 * Names the five authorization kinds; the service builds one configuration entity type per kind.
 */
package com.valdador.plugin.datasource.rest.component.auth.enums;

public enum AuthorizationType {
    API_KEY, BASIC_AUTH, BEARER_TOKEN, COOKIE, OAUTH2
}
