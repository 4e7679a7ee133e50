/*
 * Gson deserializer that turns a JSON object into a BasicAuthConfig from its username and password
 * members, named by BasicAuthConfigFieldKeys.
 */
package com.valdador.plugin.datasource.rest.util.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valdador.plugin.datasource.rest.component.auth.config.BasicAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.BasicAuthConfigFieldKeys;

import java.lang.reflect.Type;

public class BasicAuthConfigDeserializer implements JsonDeserializer<BasicAuthConfig> {

    @Override
    public BasicAuthConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is an array or primitive,
        // not an object.
        JsonObject jObject = json.getAsJsonObject();
        String username = jObject.get(BasicAuthConfigFieldKeys.USERNAME_FIELD_KEY.toString()).getAsString();
        // An absent member gives null from get and then a NullPointerException, so both fields
        // must be present.
        String password = jObject.get(BasicAuthConfigFieldKeys.PASSWORD_FIELD_KEY.toString()).getAsString();

        return new BasicAuthConfig(username, password);
    }
}
