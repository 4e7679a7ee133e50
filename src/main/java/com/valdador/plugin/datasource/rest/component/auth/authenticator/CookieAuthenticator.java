package com.valdador.plugin.datasource.rest.component.auth.authenticator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valdador.plugin.datasource.rest.component.auth.config.CookieConfig;
import com.valdador.plugin.datasource.rest.component.auth.domain.CookieConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.rest.util.serializer.CookieConfigSerializer;

import java.io.IOException;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp calls this after a response that asks for authentication; it logs in at the configured
 * URL, stores the returned cookie and retries the original request with it.
 */
public class CookieAuthenticator implements Authenticator {

    private final AuthorizationService authorizationService;
    private final CookieConfiguration config;

    public CookieAuthenticator(AuthorizationService authorizationService, CookieConfiguration config) {
        this.authorizationService = authorizationService;
        this.config = config;
    }

    /**
     * Returning null tells OkHttp to stop retrying and hand back the failed response, which
     * happens whenever the login call is not successful or sets no cookie.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request.Builder authRequestBuilder = new Request.Builder();

        // The login request uses its own client, so it does not pass back through this
        // authenticator.
        authRequestBuilder
                .url(config.getUrl())
                .method(config.getHttpMethod(), getRequestBody());

        try (Response res = client.newCall(authRequestBuilder.build()).execute()) {
            if (res.isSuccessful() && res.header("Set-Cookie") != null) {

                // Only the last Set-Cookie header is taken; any other cookies in the login
                // response are ignored.
                String cookieHeader = res.header("Set-Cookie");
                config.setHeader(cookieHeader);

                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(CookieConfig.class, new CookieConfigSerializer());
                // Persists the new cookie so later instances start with it instead of logging in
                // again. Only the cookie goes onto the stored record: config holds this read's
                // values in its tokens.
                CookieConfiguration stored = (CookieConfiguration) authorizationService.getAuthorization(config.getId());
                stored.setHeader(cookieHeader);
                authorizationService.updateAuthorization(stored);

                return response.request().newBuilder()
                        .header("Cookie", cookieHeader)
                        .build();
            }
        }
        return null;
    }

    /**
     * Builds the login body from the JSON parameters string. GET sends no body; "json" sends the
     * string as is; "form-data" and "form-encoded" parse it into a flat string map.
     */
    private RequestBody getRequestBody(){

        if (config.getHttpMethod().equalsIgnoreCase("GET")){
            return null;
        }
        if (config.getContentType().equalsIgnoreCase("json")){
            return RequestBody.create(config.getParameters(), MediaType.parse("application/json"));
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Map<String, String> parametersMap = new Gson().fromJson(config.getParameters(), new TypeToken<Map<String, String>>(){}.getType());
        // form-data adds names and values that OkHttp will percent-encode, while form-encoded
        // expects them already encoded and adds them unchanged.
        if (config.getContentType().equalsIgnoreCase("form-data")){
            parametersMap.forEach(formBodyBuilder::add);
        }
        if (config.getContentType().equalsIgnoreCase("form-encoded")){
            parametersMap.forEach(formBodyBuilder::addEncoded);
        }
        // For a content type other than the three handled, the body is an empty form.
        return formBodyBuilder.build();
    }
}
