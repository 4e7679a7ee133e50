/*
 * Test helper that starts one platform on first use and sends JSON requests to its endpoints over
 * HTTP, turning each answer into a Gson object. platform() holds the shared instance, call()
 * builds every request against its port, and authorization() builds the body that post() sends to
 * create an authorization.
 */
package com.valdador.plugin.datasource.rest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdador.pwfl.Platform;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the plug-in's endpoints in the stand-in platform as the start builds it; one platform
 * serves every test, so tests keep to ids of their own.
 */
public final class PlatformClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Started lazily and not stopped by this class, so it lives for the rest of the test run.
     */
    private static Platform platform;

    private PlatformClient() {
    }

    /**
     * Synchronized so tests calling it at the same time still start a single platform.
     */
    public static synchronized Platform platform() throws Exception {
        if (platform == null) {
            platform = Platform.start(0);
        }
        return platform;
    }

    /**
     * The body of POST /authorizations; config holds the form keys of the type's *ConfigFieldKeys.
     */
    public static String authorization(String id, String name, String type, String config) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("description", "");
        json.addProperty("authorizationType", type);
        // The config goes in as a JSON string property, not a nested object, so its quotes are
        // escaped in the body.
        json.addProperty("authorizationConfig", config);
        return json.toString();
    }

    public static JsonObject post(String path, String json) throws Exception {
        return call(path, "POST", RequestBody.create(json, MediaType.get("application/json")));
    }

    public static JsonObject get(String path) throws Exception {
        return call(path, "GET", null);
    }

    public static JsonObject delete(String path) throws Exception {
        return call(path, "DELETE", null);
    }

    private static JsonObject call(String path, String method, RequestBody body) throws Exception {
        Request request = new Request.Builder()
                .url("http://localhost:" + platform().getPort() + path)
                .method(method, body)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // Only a non-2xx status throws; a 2xx answer reporting success false comes back for
            // the test to check.
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + " answered " + response.code());
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
