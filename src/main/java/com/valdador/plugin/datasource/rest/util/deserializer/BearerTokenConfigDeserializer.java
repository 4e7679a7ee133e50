/*
 * Gson deserializer that builds a BearerTokenConfig from the single member named by
 * BearerTokenConfigFieldKeys.VALUE_FIELD_KEY.
 */
package com.valdador.plugin.datasource.rest.util.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valdador.plugin.datasource.rest.component.auth.config.BearerTokenConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.BearerTokenConfigFieldKeys;

import java.lang.reflect.Type;

public class BearerTokenConfigDeserializer implements JsonDeserializer<BearerTokenConfig> {
    @Override
    public BearerTokenConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jObject = json.getAsJsonObject();
        // getAsString also accepts a number or boolean and returns its text, so a token sent as
        // 12345 becomes "12345".
        String token = jObject.get(BearerTokenConfigFieldKeys.VALUE_FIELD_KEY.toString()).getAsString();

        return new BearerTokenConfig(token);
    }
}
