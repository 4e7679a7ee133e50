/*
 * Turns an OAuthConfig into a flat Gson JsonObject holding eleven OAuth settings, from the token
 * URL and client credentials to grant type, scope and token. Each JSON name is the toString() of
 * an OAuthConfigFieldKeys constant, so that enum's text fixes the JSON format and must match
 * whatever reads it back. Values are written as the getters return them, with nothing masked.
 */
package com.valdador.plugin.datasource.rest.util.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valdador.plugin.datasource.rest.component.auth.config.OAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.OAuthConfigFieldKeys;

import java.lang.reflect.Type;

public class OAuthConfigSerializer implements JsonSerializer<OAuthConfig> {

    @Override
    public JsonElement serialize(OAuthConfig src,
                                 Type typeOfSrc, JsonSerializationContext context) {
        // Secret, password and token go into the tree as plain values; a null from any getter
        // becomes a JSON null, and whether that is written out depends on the Gson instance's null
        // handling.
        JsonObject jObject = new JsonObject();
        jObject.addProperty(OAuthConfigFieldKeys.ACCESS_TOKEN_URL_FIELD_KEY.toString(), src.getAccessTokenUrl());
        jObject.addProperty(OAuthConfigFieldKeys.ADD_TO_FIELD_KEY.toString(), src.getAddTo());
        jObject.addProperty(OAuthConfigFieldKeys.CLIENT_AUTHENTICATION_FIELD_KEY.toString(), src.getClientAuthentication());
        jObject.addProperty(OAuthConfigFieldKeys.CLIENT_ID_FIELD_KEY.toString(), src.getClientId());
        jObject.addProperty(OAuthConfigFieldKeys.CLIENT_SECRET_FIELD_KEY.toString(), src.getClientSecret());
        jObject.addProperty(OAuthConfigFieldKeys.GRANT_TYPE_FIELD_KEY.toString(), src.getGrantType());
        jObject.addProperty(OAuthConfigFieldKeys.PASSWORD_FIELD_KEY.toString(), src.getPassword());
        jObject.addProperty(OAuthConfigFieldKeys.RESOURCE_FIELD_KEY.toString(), src.getResource());
        jObject.addProperty(OAuthConfigFieldKeys.SCOPE_FIELD_KEY.toString(), src.getScope());
        jObject.addProperty(OAuthConfigFieldKeys.TOKEN_FIELD_KEY.toString(), src.getToken());
        jObject.addProperty(OAuthConfigFieldKeys.USERNAME_FIELD_KEY.toString(), src.getUsername());
        return jObject;
    }
}
