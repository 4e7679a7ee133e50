/*
 * Turns a CookieConfig into a flat Gson JsonObject with one property per cookie login setting:
 * content type, header, HTTP method, parameters and URL. Property names come from
 * CookieConfigFieldKeys.toString(), so changing that enum's text changes the JSON names.
 */
package com.valdador.plugin.datasource.rest.util.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valdador.plugin.datasource.rest.component.auth.config.CookieConfig;
import com.valdador.plugin.datasource.rest.component.auth.enums.CookieConfigFieldKeys;

import java.lang.reflect.Type;

public class CookieConfigSerializer implements JsonSerializer<CookieConfig> 
{
    @Override
    public JsonElement serialize(CookieConfig src,
        Type typeOfSrc, JsonSerializationContext context) 
    {
        // A null from any getter is stored by addProperty as a JSON null rather than skipped.
        JsonObject jObject = new JsonObject();
        jObject.addProperty(CookieConfigFieldKeys.CONTENT_TYPE.toString(), src.getContentType());
        jObject.addProperty(CookieConfigFieldKeys.HEADER.toString(), src.getHeader());
        jObject.addProperty(CookieConfigFieldKeys.HTTP_METHOD.toString(), src.getHttpMethod());
        jObject.addProperty(CookieConfigFieldKeys.PARAMETERS.toString(), src.getParameters());
        jObject.addProperty(CookieConfigFieldKeys.URL.toString(), src.getUrl());
        return jObject;
    }
}
