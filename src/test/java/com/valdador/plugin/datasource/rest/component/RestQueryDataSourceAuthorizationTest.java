/*
 * End-to-end tests of reading through a REST data source with each kind of stored authorization. A
 * MockWebServer plays the external API, the authorization is saved through the platform, and a
 * read is posted that fetches /data with one auth-typed value. Each test queues the API's answers
 * in the order the read will ask for them. It then takes the recorded requests in that same order
 * to check what was sent, including any login or token request made after a 401. Failed reads come
 * back as success false with a message rather than as an HTTP error.
 */
package com.valdador.plugin.datasource.rest.component;

import com.google.gson.JsonObject;
import com.valdador.plugin.datasource.rest.PlatformClient;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each authorization is created through POST /authorizations as a user does, and read through
 * the platform's endpoint.
 */
class RestQueryDataSourceAuthorizationTest {

    /**
     * One element, so the path $.items[*].id yields a one-entry list and every successful read
     * reports a total of 1.
     */
    private static final String ROWS = "{\"items\": [{\"id\": 1}]}";

    private MockWebServer api;

    /**
     * A new server per test keeps queued responses and recorded requests from leaking between
     * tests, while the platform and its stored authorizations stay shared.
     */
    @BeforeEach
    void startApi() throws IOException {
        api = new MockWebServer();
        api.start();
    }

    @AfterEach
    void stopApi() throws IOException {
        api.shutdown();
    }

    /**
     * The id doubles as the name, and the create call must report success before the test goes on.
     */
    private static void createAuthorization(String id, String type, String config) throws Exception {
        assertTrue(PlatformClient.post("/authorizations", PlatformClient.authorization(id, id, type, config))
                .get("success").getAsBoolean());
    }

    /**
     * Reads /data with the authorization; the query parameter secret is an auth token, so it can
     * fill {secret} in the stored authorization.
     */
    private JsonObject read(String authorizationId) throws Exception {
        return PlatformClient.post("/datasources/restQueryDatasource/read", "{\"parameters\": {\"httpMethod\": \"GET\","
                + " \"url\": \"" + api.url("/data") + "\", \"authorization\": \"" + authorizationId + "\","
                + " \"queryParametersId\": [\"secret\"], \"queryParametersName\": [\"Secret\"], \"queryParametersType\": [\"auth\"],"
                + " \"queryResultColumnsId\": [\"id\"], \"queryResultColumnsName\": [\"Id\"], \"queryResultColumnsPath\": [\"$.items[*].id\"]},"
                + " \"values\": {\"secret\": \"s3cret\"}}");
    }

    /**
     * The whole result is the assertion message, so a read that came back with an error shows its
     * text.
     */
    private static void assertRows(JsonObject result) {
        assertEquals(1, result.get("total").getAsLong(), result.toString());
    }

    /**
     * The authorization as stored; ids here are picked so that the asked one sorts first.
     */
    private static String storedConfig(String id) throws Exception {
        return PlatformClient.get("/authorizations?query=" + id + "&sort=id&limit=1").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("authorizationConfig").getAsString();
    }

    @Test
    void apiKeyGoesIntoTheQueryWithItsTokenFilled() throws Exception {
        // The key value holds the {secret} placeholder, which the read must fill from its
        // auth-typed value.
        createAuthorization("read-api-key", "API_KEY",
                "{\"api_key_key\": \"apiKey\", \"api_key_value\": \"{secret}\", \"api_key_add_to\": \"query\"}");
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read("read-api-key"));

        // takeRequest returns requests in arrival order; here the single /data call is the only
        // one.
        assertEquals("s3cret", api.takeRequest().getRequestUrl().queryParameter("apiKey"));
    }

    @Test
    void basicAuthSendsTheCredentials() throws Exception {
        createAuthorization("read-basic", "BASIC_AUTH", "{\"basic_auth_username\": \"ann\", \"basic_auth_password\": \"pw\"}");
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read("read-basic"));

        assertEquals(Credentials.basic("ann", "pw"), api.takeRequest().getHeader("Authorization"));
    }

    @Test
    void bearerTokenSendsTheToken() throws Exception {
        // A 603-character token, to show a long value reaches the header whole.
        String token = "eyJ" + "x".repeat(600);
        createAuthorization("read-bearer", "BEARER_TOKEN", "{\"bearer_token_value\": \"" + token + "\"}");
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read("read-bearer"));

        assertEquals("Bearer " + token, api.takeRequest().getHeader("Authorization"));
    }

    @Test
    void cookieLogsInOnceAndIsReusedByTheNextRead() throws Exception {
        // Blank stored header, so the first /data call goes out without a cookie; the login is a
        // POST with a JSON body built from the container.
        createAuthorization("read-cookie", "COOKIE", "{\"cookie_header\": \"\", \"cookie_http_method\": \"POST\","
                + " \"cookie_url\": \"" + api.url("/login") + "\", \"cookie_content_type\": \"json\","
                + " \"cookie_parameters_container\": \"{\\\"user\\\": \\\"{secret}\\\"}\"}");
        // 308 characters, to show a long cookie is passed on unchanged.
        String cookie = "session=" + "abc".repeat(100);
        // Queued in call order: the first /data gets 401, the login gets the cookie, the retried
        // /data gets rows, and the second read's /data gets rows.
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().addHeader("Set-Cookie", cookie));
        api.enqueue(new MockResponse().setBody(ROWS));
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read("read-cookie"));
        assertRows(read("read-cookie"));

        assertNull(api.takeRequest().getHeader("Cookie"));
        RecordedRequest login = api.takeRequest();
        assertEquals("/login", login.getPath());
        assertEquals("{\"user\": \"s3cret\"}", login.getBody().readUtf8());
        // The retry of the first read already carries the cookie from the login.
        assertEquals(cookie, api.takeRequest().getHeader("Cookie"));
        RecordedRequest next = api.takeRequest();
        assertEquals("/data", next.getPath());
        assertEquals(cookie, next.getHeader("Cookie"));
        // Four requests in total show the second read sent the stored cookie at once instead of
        // logging in again.
        assertEquals(4, api.getRequestCount());
        // The filled value is sent but not saved: the stored config still holds the placeholder.
        assertTrue(storedConfig("read-cookie").contains("{secret}"));
    }

    @Test
    void oauthAsksForATokenOnceAndReusesItOnTheNextRead() throws Exception {
        createAuthorization("read-oauth", "OAUTH2", "{\"oauth2_grant_type\": \"client_credentials\","
                + " \"oauth2_access_token_url\": \"" + api.url("/token") + "\", \"oauth2_username\": \"\", \"oauth2_password\": \"\","
                + " \"oauth2_client_id\": \"client\", \"oauth2_client_secret\": \"secret\", \"oauth2_scope\": \"read\","
                + " \"oauth2_resource\": \"\", \"oauth2_client_authentication\": \"send_as_basic\","
                + " \"oauth2_add_to\": \"request_header\", \"oauth2_token\": \"\"}");
        // Same order as the cookie test: 401, token answer, retry, second read.
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setBody("{\"access_token\": \"tok\", \"token_type\": \"bearer\"}"));
        api.enqueue(new MockResponse().setBody(ROWS));
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read("read-oauth"));
        assertRows(read("read-oauth"));

        // No token is stored yet, so the first /data call carries no Authorization header.
        assertNull(api.takeRequest().getHeader("Authorization"));
        RecordedRequest token = api.takeRequest();
        assertEquals("/token", token.getPath());
        // send_as_basic puts the client id and secret in a Basic header, leaving only the grant
        // type and scope in the form body.
        assertEquals(Credentials.basic("client", "secret"), token.getHeader("Authorization"));
        assertEquals("grant_type=client_credentials&scope=read", token.getBody().readUtf8());
        assertEquals("Bearer tok", api.takeRequest().getHeader("Authorization"));
        RecordedRequest next = api.takeRequest();
        assertEquals("/data", next.getPath());
        assertEquals("Bearer tok", next.getHeader("Authorization"));
        assertEquals(4, api.getRequestCount());
    }

    @ParameterizedTest
    @ValueSource(strings = {"password", "password_credentials"})
    void oauthCanSendTheClientInTheBodyAndTheTokenInTheQuery(String grantType) throws Exception {
        String id = "read-oauth-query-" + grantType;
        createAuthorization(id, "OAUTH2", "{\"oauth2_grant_type\": \"" + grantType + "\","
                + " \"oauth2_access_token_url\": \"" + api.url("/token") + "\", \"oauth2_username\": \"ann\", \"oauth2_password\": \"{secret}\","
                + " \"oauth2_client_id\": \"client\", \"oauth2_client_secret\": \"secret\", \"oauth2_scope\": \"read\","
                + " \"oauth2_resource\": \"\", \"oauth2_client_authentication\": \"in_body\","
                + " \"oauth2_add_to\": \"query\", \"oauth2_token\": \"\"}");
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setBody("{\"access_token\": \"tok\"}"));
        api.enqueue(new MockResponse().setBody(ROWS));
        api.enqueue(new MockResponse().setBody(ROWS));

        assertRows(read(id));
        assertRows(read(id));

        // The first /data call, answered with 401, has nothing to check here.
        api.takeRequest();
        RecordedRequest token = api.takeRequest();
        // in_body moves the client id and secret into the form, so the token request has no
        // Authorization header, and the password arrives with {secret} filled.
        assertNull(token.getHeader("Authorization"));
        assertEquals("grant_type=" + grantType + "&scope=read&client_id=client&client_secret=secret&username=ann&password=s3cret",
                token.getBody().readUtf8());
        // With add_to set to query, both the retry and the second read carry the token as
        // access_token in the URL.
        assertEquals("tok", api.takeRequest().getRequestUrl().queryParameter("access_token"));
        assertEquals("tok", api.takeRequest().getRequestUrl().queryParameter("access_token"));
        assertTrue(storedConfig(id).contains("{secret}"));
    }

    @Test
    void failedLoginsAndUnknownAuthorizationsFailTheRead() throws Exception {
        // A login with an empty parameters container, which the API refuses.
        createAuthorization("read-cookie-refused", "COOKIE", "{\"cookie_header\": \"\", \"cookie_http_method\": \"GET\","
                + " \"cookie_url\": \"" + api.url("/login") + "\", \"cookie_content_type\": \"json\","
                + " \"cookie_parameters_container\": \"\"}");
        // The /data call gets 401 and the login then gets 403, so no cookie is ever obtained.
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setResponseCode(403));

        JsonObject refused = read("read-cookie-refused");
        assertFalse(refused.get("success").getAsBoolean());
        assertTrue(refused.get("message").getAsString().contains("401"));

        // An id with no stored authorization fails before any request is sent, and the message
        // names that id.
        JsonObject unknown = read("read-nobody");
        assertFalse(unknown.get("success").getAsBoolean());
        assertTrue(unknown.get("message").getAsString().contains("read-nobody"));
    }
}
