/*
 * Checks the REST query data source as the running platform sees it. The first test asks the
 * registry for the definition held under restQueryDatasource and lets it fill defaults into a
 * minimal configuration. The second posts a whole read request, configuration included, to the
 * platform's read endpoint, which fetches rows from a local MockWebServer, so the returned page
 * and the request the server got can both be checked.
 */
package com.valdador.plugin.datasource.rest.component;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdador.plugin.datasource.rest.PlatformClient;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceRegistry;

import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestQueryDataSourceComponentTest {

    @Test
    void isRegisteredWithItsDefaults() throws Exception {
        DataSourceDefinitionBuilder definition = PlatformClient.platform().getContext()
                .getBean(DataSourceRegistry.class).getDefinition("restQueryDatasource");

        // Every parameter declared required without a default needs a value here, because
        // parameters() throws IllegalArgumentException naming the first one missing; the settings
        // asserted below are left out so their defaults show.
        Parameters parameters = definition.parameters(Map.of("httpMethod", "GET", "url", "http://localhost/",
                "queryParametersId", List.of(), "queryParametersName", List.of(), "queryParametersType", List.of(),
                "queryResultColumnsId", List.of(), "queryResultColumnsName", List.of(), "queryResultColumnsPath", List.of()));

        assertEquals("REST", definition.getCategory().getName());
        assertEquals("json", parameters.get("contentType"));
        assertEquals("json", parameters.get("responseContentType"));
        assertEquals(";", parameters.get("splitCharacter"));
        // The cast fixes the type the generic get returns, so the default must be stored as an
        // Integer or the line fails with ClassCastException.
        assertEquals(60, (Integer) parameters.get("connectionTimeout"));
    }

    @Test
    void readsThroughThePlatformEndpoint() throws Exception {
        try (MockWebServer api = new MockWebServer()) {
            api.enqueue(new MockResponse().setBody("[{\"id\": 1, \"city\": \"Oslo\"}, {\"id\": 2, \"city\": \"Bergen\"},"
                    + " {\"id\": 3, \"city\": \"Alta\"}]"));
            String request = "{\"parameters\": {\"httpMethod\": \"GET\", \"url\": \"" + api.url("/") + "cities?country={country}\","
                    + " \"queryParametersId\": [\"country\"], \"queryParametersName\": [\"Country\"], \"queryParametersType\": [\"url\"],"
                    + " \"queryResultColumnsId\": [\"id\", \"city\"], \"queryResultColumnsName\": [\"Id\", \"City\"],"
                    + " \"queryResultColumnsPath\": [\"$[*].id\", \"$[*].city\"]},"
                    + " \"values\": {\"country\": \"NO\"}, \"sort\": \"city\", \"dir\": \"ASC\", \"start\": 0, \"limit\": 2}";

            JsonObject result = PlatformClient.post("/datasources/restQueryDatasource/read", request);

            // total counts all three rows, not just the page; sorted by city ascending they run
            // Alta, Bergen, Oslo, and start 0 with limit 2 keeps the first two, with numeric ids
            // returned as strings.
            assertEquals(JsonParser.parseString("{\"total\": 3, \"data\": [{\"id\": \"3\", \"city\": \"Alta\"},"
                    + " {\"id\": \"2\", \"city\": \"Bergen\"}]}"), result);
            assertEquals("/cities?country=NO", api.takeRequest().getPath());
        }
    }
}
