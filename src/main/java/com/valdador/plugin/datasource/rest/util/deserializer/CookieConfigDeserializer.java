/*
 * Gson deserializer that reads five string members of a JSON object, named by
 * CookieConfigFieldKeys, and passes them to the CookieConfig constructor.
 */
package com.valdador.plugin.datasource.rest.util.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valdador.plugin.datasource.rest.component.auth.config.CookieConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.CookieConfigFieldKeys;

import java.lang.reflect.Type;

public class CookieConfigDeserializer implements JsonDeserializer<CookieConfig> {
    @Override
    public CookieConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jObject = json.getAsJsonObject();
        String header = jObject.get(CookieConfigFieldKeys.HEADER.toString()).getAsString();
        String httpMethod = jObject.get(CookieConfigFieldKeys.HTTP_METHOD.toString()).getAsString();
        String url = jObject.get(CookieConfigFieldKeys.URL.toString()).getAsString();
        String contentType = jObject.get(CookieConfigFieldKeys.CONTENT_TYPE.toString()).getAsString();
        // The parameters are taken as one string, not as a nested structure; an object value here
        // makes getAsString throw.
        String parameters = jObject.get(CookieConfigFieldKeys.PARAMETERS.toString()).getAsString();

        // Argument order must match the constructor, since every argument is a String and a swap
        // would compile but misassign fields.
        return new CookieConfig(header, httpMethod, url, contentType, parameters);
    }
}
