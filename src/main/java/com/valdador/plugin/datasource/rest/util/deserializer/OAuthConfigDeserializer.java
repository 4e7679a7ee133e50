/*
 * Gson deserializer that maps a JSON object of eleven string members, named by
 * OAuthConfigFieldKeys, onto an OAuthConfig. Each member is read with get followed by getAsString,
 * so every one must be present, even those a given grant type may not use; an absent member ends
 * in a NullPointerException.
 */
package com.valdador.plugin.datasource.rest.util.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valdador.plugin.datasource.rest.component.auth.config.OAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.OAuthConfigFieldKeys;

import java.lang.reflect.Type;

public class OAuthConfigDeserializer implements JsonDeserializer<OAuthConfig> {

    @Override
    public OAuthConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element fails here with IllegalStateException before any member is read.
        JsonObject jObject = json.getAsJsonObject();
        String grantType = jObject.get(OAuthConfigFieldKeys.GRANT_TYPE_FIELD_KEY.toString()).getAsString();
        String accessTokenUrl = jObject.get(OAuthConfigFieldKeys.ACCESS_TOKEN_URL_FIELD_KEY.toString()).getAsString();
        String username = jObject.get(OAuthConfigFieldKeys.USERNAME_FIELD_KEY.toString()).getAsString();
        String password = jObject.get(OAuthConfigFieldKeys.PASSWORD_FIELD_KEY.toString()).getAsString();
        String clientId = jObject.get(OAuthConfigFieldKeys.CLIENT_ID_FIELD_KEY.toString()).getAsString();
        String clientSecret = jObject.get(OAuthConfigFieldKeys.CLIENT_SECRET_FIELD_KEY.toString()).getAsString();
        String scope = jObject.get(OAuthConfigFieldKeys.SCOPE_FIELD_KEY.toString()).getAsString();
        String resource = jObject.get(OAuthConfigFieldKeys.RESOURCE_FIELD_KEY.toString()).getAsString();
        String clientAuthentication = jObject.get(OAuthConfigFieldKeys.CLIENT_AUTHENTICATION_FIELD_KEY.toString()).getAsString();
        String addTo = jObject.get(OAuthConfigFieldKeys.ADD_TO_FIELD_KEY.toString()).getAsString();
        // The token is read like the other members, so a config without a stored token still needs
        // the member present.
        String token = jObject.get(OAuthConfigFieldKeys.TOKEN_FIELD_KEY.toString()).getAsString();

        // All eleven values are Strings, so the constructor only catches a wrong count, not a
        // wrong order; this argument order must track the OAuthConfig constructor exactly.
        return new OAuthConfig(grantType, accessTokenUrl, username, password, clientId, clientSecret, scope, resource, clientAuthentication,
                addTo, token);
    }
}
