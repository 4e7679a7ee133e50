/*
 * Runs the authorization endpoints end to end through PlatformClient's requests to the platform.
 * One authorization of each of five types is created, a second create with an existing id is
 * refused, and the list is searched, sorted and paged before one entry is modified and another
 * deleted. The counts asserted assume no other authorization whose id or name contains crud-
 * exists in the platform.
 */
package com.valdador.plugin.datasource.rest.component.auth.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.valdador.plugin.datasource.rest.PlatformClient.authorization;
import static com.valdador.plugin.datasource.rest.PlatformClient.delete;
import static com.valdador.plugin.datasource.rest.PlatformClient.get;
import static com.valdador.plugin.datasource.rest.PlatformClient.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuthorizationControllerTest {

    /**
     * Gathers the id of each row on a listed page, keeping the page's order.
     */
    private static JsonArray ids(JsonObject page) {
        JsonArray ids = new JsonArray();
        page.getAsJsonArray("data").forEach(row -> ids.add(row.getAsJsonObject().get("id")));
        return ids;
    }

    @Test
    void createsListsModifiesAndDeletesAuthorizationsOfEveryType() throws Exception {
        // One authorization per type, each carrying the fields its type needs, given as a JSON
        // string.
        String[] created = {
                authorization("crud-a", "Alpha key", "API_KEY",
                        "{\"api_key_key\": \"X-Key\", \"api_key_value\": \"k\", \"api_key_add_to\": \"header\"}"),
                authorization("crud-b", "Beta basic", "BASIC_AUTH",
                        "{\"basic_auth_username\": \"ann\", \"basic_auth_password\": \"pw\"}"),
                authorization("crud-c", "Gamma token", "BEARER_TOKEN", "{\"bearer_token_value\": \"t\"}"),
                authorization("crud-d", "Delta cookie", "COOKIE", "{\"cookie_header\": \"\", \"cookie_http_method\": \"POST\","
                        + " \"cookie_url\": \"http://localhost/login\", \"cookie_content_type\": \"json\", \"cookie_parameters_container\": \"{}\"}"),
                authorization("crud-e", "Epsilon oauth", "OAUTH2", "{\"oauth2_grant_type\": \"client_credentials\","
                        + " \"oauth2_access_token_url\": \"http://localhost/token\", \"oauth2_username\": \"\", \"oauth2_password\": \"\","
                        + " \"oauth2_client_id\": \"c\", \"oauth2_client_secret\": \"s\", \"oauth2_scope\": \"read\", \"oauth2_resource\": \"\","
                        + " \"oauth2_client_authentication\": \"send_as_basic\", \"oauth2_add_to\": \"request_header\", \"oauth2_token\": \"\"}")
        };
        for (String authorization : created) {
            JsonObject result = post("/authorizations", authorization);
            assertTrue(result.get("success").getAsBoolean(), result.toString());
            assertEquals("The authorization was created.", result.get("message").getAsString());
        }

        // Ids are unique: posting crud-a again fails with a message naming it.
        JsonObject again = post("/authorizations", created[0]);
        assertFalse(again.get("success").getAsBoolean());
        assertEquals("An authorization with the id crud-a already exists.", again.get("message").getAsString());

        // By name descending the rows run Gamma token, Epsilon oauth, Delta cookie, Beta basic,
        // Alpha key; start=1 skips one row and limit=2 keeps the next two, crud-e and crud-d, so
        // start counts rows, not pages. total is 5, every match before paging, and CRUD- matches
        // the lowercase ids regardless of case.
        JsonObject page = get("/authorizations?query=CRUD-&sort=name&dir=DESC&start=1&limit=2");
        assertEquals(5, page.get("total").getAsLong());
        assertEquals("[\"crud-e\",\"crud-d\"]", ids(page).toString());
        // bETA finds Beta basic, so the query matches names too, again ignoring case.
        assertEquals("[\"crud-b\"]", ids(get("/authorizations?query=bETA")).toString());

        JsonObject modified = post("/authorizations/crud-c", authorization("crud-c", "Gamma renamed", "BEARER_TOKEN",
                "{\"bearer_token_value\": \"t2\"}"));
        assertTrue(modified.get("success").getAsBoolean());
        JsonObject renamed = get("/authorizations?query=renamed").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("crud-c", renamed.get("id").getAsString());
        // The stored configuration is a JSON string that keeps the bearer token under token, not
        // under the form's field name.
        assertTrue(renamed.get("authorizationConfig").getAsString().contains("\"token\":\"t2\""));

        assertTrue(delete("/authorizations/crud-a").get("success").getAsBoolean());
        // Deleting crud-a leaves the other four matches.
        assertEquals(4, get("/authorizations?query=crud-").get("total").getAsLong());
    }
}
