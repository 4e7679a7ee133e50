/*
 * Fetches an OAuth access token when OkHttp reports an authentication challenge, and returns the
 * failed request rebuilt to carry that token. authenticate() posts a form to the configured token
 * URL with the grant type, the scope and an optional resource. Depending on the grant type it also
 * sends client credentials and user credentials, with the client credentials going either in a
 * Basic header or in form fields. On success it reads the token from the JSON reply, writes it
 * into the shared config and persists it through AuthorizationService. It then places the token
 * either in the Authorization header or in a URL query parameter.
 */
package com.valdador.plugin.datasource.rest.component.auth.authenticator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valdador.plugin.datasource.rest.component.auth.config.OAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.domain.OAuthConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.enums.OAuthConfigFieldKeys;
import com.valdador.plugin.datasource.rest.component.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.rest.util.serializer.OAuthConfigSerializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.commons.lang3.StringUtils;

public class OAuthAuthenticator implements Authenticator {

    private final AuthorizationService authorizationService;
    private final OAuthConfiguration config;

    public OAuthAuthenticator(AuthorizationService authorizationService, OAuthConfiguration config) {
        this.authorizationService = authorizationService;
        this.config = config;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A new client with default settings is made for each token call. Because it has none of
        // the calling client's configuration, including this authenticator, the token request
        // cannot recurse back into authenticate().
        OkHttpClient client = new OkHttpClient();
        Request.Builder authRequestBuilder = new Request.Builder();
        authRequestBuilder.url(config.getAccessTokenUrl());

        // addEncoded treats names and values as already form-encoded, so a percent escape already
        // present in a config value is kept as is, not escaped a second time.
        FormBody.Builder formBodyBuilder = new FormBody.Builder(StandardCharsets.UTF_8);
        formBodyBuilder.addEncoded(OAuthConfigFieldKeys.GRANT_TYPE.toString(), config.getGrantType());
        formBodyBuilder.addEncoded(OAuthConfigFieldKeys.SCOPE.toString(), config.getScope());

        // The resource field is sent only when it contains non-whitespace text; grant type and
        // scope are always sent.
        if (StringUtils.isNotBlank(config.getResource())) formBodyBuilder.addEncoded(OAuthConfigFieldKeys.RESOURCE.toString(), config.getResource());

        // valueOf throws IllegalArgumentException when the upper-cased grant type does not name an
        // OAuthConfigFieldKeys constant. For example, "client_credentials" becomes
        // CLIENT_CREDENTIALS and matches the first case. A grant type that names some other
        // constant falls to default and adds no credentials.
        switch (OAuthConfigFieldKeys.valueOf(config.getGrantType().toUpperCase())) {
            case CLIENT_CREDENTIALS:
                // This comparison is exact and case-sensitive. Only the SEND_AS_BASIC string gives
                // a Basic header; any other value sends the client id and secret as form fields.
                if (config.getClientAuthentication().equals(OAuthConfigFieldKeys.SEND_AS_BASIC.toString())) {
                    String credentials = Credentials.basic(config.getClientId(), config.getClientSecret());
                    authRequestBuilder.header(OAuthConfigFieldKeys.AUTHORIZATION_HEADER_NAME.toString(), credentials);
                } else {
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.CLIENT_ID.toString(), config.getClientId());
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.CLIENT_SECRET.toString(), config.getClientSecret());
                }
                break;
            // The password grant always sends username and password in the form; only where the
            // client credentials go depends on the authentication setting. The standard grant
            // value "password" upper-cases to PASSWORD.
            case PASSWORD:
            case PASSWORD_CREDENTIALS:
                if (config.getClientAuthentication().equals(OAuthConfigFieldKeys.SEND_AS_BASIC.toString())) {
                    String credentials = Credentials.basic(config.getClientId(), config.getClientSecret());
                    authRequestBuilder.header(OAuthConfigFieldKeys.AUTHORIZATION_HEADER_NAME.toString(), credentials);
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.USERNAME.toString(), config.getUsername());
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.PASSWORD.toString(), config.getPassword());
                } else {
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.CLIENT_ID.toString(), config.getClientId());
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.CLIENT_SECRET.toString(), config.getClientSecret());
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.USERNAME.toString(), config.getUsername());
                    formBodyBuilder.addEncoded(OAuthConfigFieldKeys.PASSWORD.toString(), config.getPassword());
                }
                break;
            default:
                break;
        }
        // The token call is always a POST, whatever HTTP method the data request used.
        Request request = authRequestBuilder
                .method("POST", formBodyBuilder.build())
                .build();

        // Any exception from the call, the body read or the parse is rethrown wrapped in a
        // RuntimeException, including the IOException this method declares.
        try (Response res = client.newCall(request).execute()) {
            if (res.isSuccessful()) {
                String responseBodyString = res.body().string();
                // The reply is parsed as a flat map of string keys to string values.
                Map<String, String> responseBody = new Gson().fromJson(responseBodyString, new TypeToken<Map<String, String>>() {
                }.getType());

                String accessToken = responseBody.get(OAuthConfigFieldKeys.ACCESS_TOKEN.toString());
                // The shared config now holds the new token, and the query-parameter branch below
                // reads it back through getToken().
                config.setToken(accessToken);

                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(OAuthConfig.class, new OAuthConfigSerializer());
                // Persists the new token so later instances reuse it. Only the token goes onto the
                // stored record: config holds this read's values in its tokens.
                OAuthConfiguration stored = (OAuthConfiguration) authorizationService.getAuthorization(config.getId());
                stored.setToken(accessToken);
                authorizationService.updateAuthorization(stored);

                // This match ignores case, unlike the client-authentication check above. Any addTo
                // value other than REQUEST_HEADER puts the token in the URL instead.
                if (config.getAddTo().equalsIgnoreCase(OAuthConfigFieldKeys.REQUEST_HEADER.toString())) {
                    // header() replaces any existing Authorization value on the failed request, so
                    // an old Bearer token is overwritten, not duplicated.
                    return response.request().newBuilder()
                            .header(OAuthConfigFieldKeys.AUTHORIZATION_HEADER_NAME.toString(), "Bearer " + responseBody.get(OAuthConfigFieldKeys.ACCESS_TOKEN.toString()))
                            .build();
                }
                else {
                    // setQueryParameter replaces every earlier value with the same name. For
                    // example, ?a=1 plus an old token parameter becomes ?a=1 plus only the new
                    // token, so a retried URL carries exactly one token.
                    HttpUrl url = response.request().url().newBuilder()
                            .setQueryParameter(OAuthConfigFieldKeys.ACCESS_TOKEN.toString(), config.getToken())
                            .build();
                    return response.request().newBuilder()
                            .url(url)
                            .build();
                }
            }
            // Reached when the token endpoint returns a non-2xx status. Returning null makes
            // OkHttp stop retrying and hand back the original failed response.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
