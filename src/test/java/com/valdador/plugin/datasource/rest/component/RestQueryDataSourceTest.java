/*
 * Tests the REST query data source directly, without the platform. Each test saves a configuration
 * as the form would, makes an instance of it the way the registry does, reads once against a fresh
 * MockWebServer, then checks the rows returned and the request the server recorded. The cases
 * cover URL and header tokens, JSON body templates filled from split array values, form-encoded
 * bodies, XML columns, filtering, sorting and paging, and the exceptions that a bad schema, bad
 * array settings or a failed response raise.
 */
package com.valdador.plugin.datasource.rest.component;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestQueryDataSourceTest {

    /**
     * A fresh server per test, started before it and shut down after, so a response queued in one
     * test never answers another.
     */
    private MockWebServer server;

    @BeforeEach
    void startServer() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * A saved configuration as the form writes it, made into an instance the way the platform
     * does: through the definition the component declares.
     */
    private static DataSourceInstance dataSource(Map<String, Object> saved) {
        // definition() fills the builder, and parameters() applies its defaults and conversions to
        // the saved map, so a required parameter missing from it throws here, before any request
        // is made.
        DataSourceDefinitionBuilder definition = new DataSourceDefinitionBuilder();
        RestQueryDataSourceComponent component = new RestQueryDataSourceComponent();
        component.definition(definition);
        return component.datasource(definition.parameters(saved));
    }

    private Map<String, Object> configuration(String method, String path, List<String> ids, List<String> types,
                                              List<String> arrayElements, List<String> columnIds, List<String> columnPaths) {
        Map<String, Object> saved = new HashMap<>();
        saved.put("httpMethod", method);
        saved.put("url", server.url("/") + path.substring(1));
        saved.put("queryParametersId", ids);
        saved.put("queryParametersName", ids);
        saved.put("queryParametersType", types);
        saved.put("queryParametersArrayElement", arrayElements);
        saved.put("queryResultColumnsId", columnIds);
        saved.put("queryResultColumnsName", columnIds);
        saved.put("queryResultColumnsPath", columnPaths);
        return saved;
    }

    @Test
    void getFillsUrlAndHeaderTokensAndFiltersSortsAndPagesTheRows() throws InterruptedException {
        // Four items, the second without a name, beside a top-level total that is one value rather
        // than one per item.
        server.enqueue(new MockResponse().setBody("{\"total\": 4, \"items\": [{\"id\": 1, \"name\": \"alpha\"}, {\"id\": 2},"
                + " {\"id\": 3, \"name\": \"Alphabet\"}, {\"id\": 4, \"name\": \"beta\"}]}"));
        Map<String, Object> saved = configuration("GET", "/users/{userId}/items", List.of("userId", "tenant"),
                List.of("url", "header"), List.of("", ""),
                List.of("id", "name", "total"), List.of("$.items[*].id", "$.items[*].name", "$.total"));
        saved.put("customHeadersKeys", List.of("X-Tenant", "Content-Type"));
        saved.put("customHeadersValues", List.of("{tenant}", "application/json"));

        // Filter ALPH matches alpha and Alphabet regardless of case and drops the nameless item
        // and beta, so total is 2, counted after filtering and before paging. Sorted by name
        // descending, Alphabet precedes alpha only when case is ignored, and start 1 with limit 1
        // keeps the second row, alpha. The single total value 4 is repeated into the row, and
        // every value comes back as a string.
        CountedResult<Map<String, Object>> result = dataSource(saved).read(Map.of("userId", "7", "tenant", "acme"),
                Map.of("name", "ALPH"), Pagination.create(new Sorter("name", SortDirection.DESC), 1, 1));

        assertEquals(2, result.getTotal());
        assertEquals(List.of(Map.of("id", "1", "name", "alpha", "total", "4")), result.getData());
        RecordedRequest request = server.takeRequest();
        // The url-type parameter filled {userId} in the path and the header-type one filled
        // {tenant} in the custom header.
        assertEquals("/users/7/items", request.getPath());
        assertEquals("acme", request.getHeader("X-Tenant"));
    }

    @Test
    void postSpreadsArrayValuesOverCopiesOfTheSchemaElement() throws InterruptedException {
        server.enqueue(new MockResponse().setBody("{\"created\": 2}"));
        // owner is a plain body value, while itemId and label name $.items, the schema's array
        // whose single element is the template to copy.
        Map<String, Object> saved = configuration("POST", "/orders", List.of("owner", "itemId", "label"),
                List.of("body", "body", "body"), List.of("", "$.items", "$.items"), List.of("created"), List.of("$.created"));
        saved.put("schema", "{\"owner\": \"{owner}\", \"items\": [{\"id\": {itemId}, \"label\": \"{label}\"}]}");
        saved.put("customHeadersKeys", List.of("Content-Type"));
        saved.put("customHeadersValues", List.of("application/vnd.orders+json"));

        // With the default split character ;, itemId 1;2 and label a"1;b\2 each give two values,
        // so the template is copied twice and the n-th copy takes the n-th value of each; quotes
        // and backslashes are escaped into the JSON strings, and {itemId}, unquoted in the schema,
        // stays a number.
        CountedResult<Map<String, Object>> result = dataSource(saved).read(
                Map.of("owner", "ann \"admin\"", "itemId", "1;2", "label", "a\"1;b\\2"), Map.of(), Pagination.create(null, null, null));

        assertEquals(List.of(Map.of("created", "2")), result.getData());
        RecordedRequest request = server.takeRequest();
        // The Content-Type given as a custom header is the one the request carries.
        assertEquals("application/vnd.orders+json", request.getHeader("Content-Type"));
        assertEquals(JsonParser.parseString("{\"owner\": \"ann \\\"admin\\\"\", \"items\": [{\"id\": 1, \"label\": \"a\\\"1\"},"
                        + " {\"id\": 2, \"label\": \"b\\\\2\"}]}"),
                JsonParser.parseString(request.getBody().readUtf8()));
    }

    @Test
    void postSendsTheParametersAsAnUrlEncodedForm() throws InterruptedException {
        server.enqueue(new MockResponse().setBody("{\"ok\": true}"));
        Map<String, Object> saved = configuration("POST", "/search", List.of("term", "page"),
                List.of("body", "body"), List.of("", ""), List.of("ok"), List.of("$.ok"));
        saved.put("contentType", "formUrlencoded");

        dataSource(saved).read(Map.of("term", "red%20car", "page", "2"), Map.of(), Pagination.create(null, null, null));

        RecordedRequest request = server.takeRequest();
        // startsWith leaves room for a charset appended to the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // Values are sent as given, so %20 is not encoded a second time; the expected field order
        // is that of the configured ids, which Map.of does not fix.
        assertEquals("term=red%20car&page=2", request.getBody().readUtf8());
    }

    @Test
    void xmlColumnsReadChildNodesAndRepeatSingleValues() {
        server.enqueue(new MockResponse().setBody("<users><count>2</count><user><name>Ann</name><age>30</age></user>"
                + "<user><name>Bob</name><age>40</age></user></users>"));
        Map<String, Object> saved = configuration("GET", "/users", List.of(), List.of(), List.of(),
                List.of("name", "age", "count"), List.of("/users/user", "//age", "/users/count"));
        saved.put("responseContentType", "xml");
        // name reads the text of the <name> child of each /users/user node; an empty child name
        // makes age read each //age node itself and count the single /users/count node, whose
        // value 2 is repeated into both rows.
        saved.put("queryResultColumnsChildNodeName", List.of("name", "", ""));

        CountedResult<Map<String, Object>> result = dataSource(saved).read(Map.of(), Map.of(),
                Pagination.create(new Sorter("name", SortDirection.ASC), null, null));

        assertEquals(List.of(Map.of("name", "Ann", "age", "30", "count", "2"), Map.of("name", "Bob", "age", "40", "count", "2")),
                result.getData());
    }

    @Nested
    class FailedReads {

        /**
         * Both parameters point at the same array path, so their split values are paired element
         * by element.
         */
        private Map<String, Object> bodyConfiguration(String schema, String itemPath) {
            Map<String, Object> saved = configuration("POST", "/orders", List.of("itemId", "label"),
                    List.of("body", "body"), List.of(itemPath, itemPath), List.of("created"), List.of("$.created"));
            saved.put("schema", schema);
            return saved;
        }

        private void read(Map<String, Object> saved, Map<String, String> values) {
            dataSource(saved).read(values, Map.of(), Pagination.create(null, null, null));
        }

        @Test
        void malformedSchema() {
            Map<String, Object> saved = bodyConfiguration("{\"items\": [{\"id\": {itemId}, \"label\": \"{label}\"}]", "$.items");
            // The schema lacks its closing brace, and Gson's parse error reaches the caller
            // unchanged.
            assertThrows(JsonSyntaxException.class, () -> read(saved, Map.of("itemId", "1", "label", "a")));
        }

        @Test
        void indefiniteJsonPath() {
            // $.items[*] can match many nodes, while the array element path must name one array,
            // so the read fails with a message about an indefinite path.
            Map<String, Object> saved = bodyConfiguration("{\"items\": [{\"id\": {itemId}, \"label\": \"{label}\"}]}", "$.items[*]");
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> read(saved, Map.of("itemId", "1", "label", "a")));
            assertTrue(e.getMessage().contains("Indefinite path"));
        }

        @Test
        void unequalArrayLengths() {
            Map<String, Object> saved = bodyConfiguration("{\"items\": [{\"id\": {itemId}, \"label\": \"{label}\"}]}", "$.items");
            // itemId splits into two values but label into one, and values spread over the same
            // array must come in equal numbers.
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> read(saved, Map.of("itemId", "1;2", "label", "a")));
            assertTrue(e.getMessage().contains("not equal"));
        }

        @Test
        void unsuccessfulResponse() {
            server.enqueue(new MockResponse().setResponseCode(503));
            Map<String, Object> saved = configuration("GET", "/users", List.of(), List.of(), List.of(), List.of("id"), List.of("$.id"));
            // A 503 reply yields no rows; the read throws with the status code in its message.
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> read(saved, Map.of()));
            assertTrue(e.getMessage().contains("503"));
        }
    }
}
