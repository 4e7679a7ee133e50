/*
 * Gson deserializer that builds an ApiKeyConfig from a JSON object by reading three string members
 * whose names come from ApiKeyConfigFieldKeys.
 */
package com.valdador.plugin.datasource.rest.util.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valdador.plugin.datasource.rest.component.auth.config.ApiKeyConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.ApiKeyConfigFieldKeys;

import java.lang.reflect.Type;

public class ApiKeyConfigDeserializer implements JsonDeserializer<ApiKeyConfig> {
    @Override
    public ApiKeyConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jObject = json.getAsJsonObject();
        // A missing member makes get return null, so the chained getAsString throws
        // NullPointerException; all three members are therefore required.
        String key = jObject.get(ApiKeyConfigFieldKeys.KEY_FIELD_KEY.toString()).getAsString();
        String value = jObject.get(ApiKeyConfigFieldKeys.VALUE_FIELD_KEY.toString()).getAsString();
        String addTo = jObject.get(ApiKeyConfigFieldKeys.ADD_TO_FIELD_KEY.toString()).getAsString();

        return new ApiKeyConfig(key, value, addTo);
    }
}
