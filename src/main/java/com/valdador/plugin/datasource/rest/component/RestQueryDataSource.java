/*
 * Turns a form-configured REST call into platform rows. The constructor reads the form arrays once
 * into headers, query parameters and result columns. Each read then builds a fresh OkHttp request
 * and client from them plus the caller's values. RequestParametersParser places those values into
 * the URL, headers, body and stored authorization, and the chosen authorization adds a header, an
 * interceptor or an authenticator. The response is logged, rejected on a non-2xx status, and read
 * column by column through JSON paths or XPaths into rows, which are filtered, sorted and paged in
 * memory.
 */
package com.valdador.plugin.datasource.rest.component;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.valdador.plugin.datasource.rest.component.auth.authenticator.CookieAuthenticator;
import com.valdador.plugin.datasource.rest.component.auth.authenticator.OAuthAuthenticator;
import com.valdador.plugin.datasource.rest.component.auth.domain.ApiKeyConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.BasicAuthConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.BearerTokenConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.CookieConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.OAuthConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.enums.OAuthConfigFieldKeys;
import com.valdador.plugin.datasource.rest.component.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.rest.component.enums.ResponseContentType;
import com.valdador.plugin.datasource.rest.component.interceptor.ApiKeyInterceptor;
import com.valdador.plugin.datasource.rest.component.parsers.RequestParametersParser;
import com.valdador.plugin.datasource.rest.util.extractor.ObjectExtractor;
import com.valdador.plugin.datasource.rest.util.interceptors.SetContentTypeInterceptor;
import com.valdador.plugin.datasource.rest.util.logger.DataLogger;
import com.valdador.plugin.datasource.rest.util.parameters.ParametersBuilder;
import com.valdador.plugin.datasource.rest.util.parameters.QueryParameter;
import com.valdador.plugin.datasource.rest.util.parameters.QueryResultColumn;
import com.valdador.plugin.datasource.rest.util.transformer.ResultsTransformer;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One configured REST data source: each read sends the configured request with the given values
 * filled in and maps the response to rows by the result columns.
 */
public class RestQueryDataSource implements DataSourceInstance {

    private static final Logger log = LoggerFactory.getLogger(RestQueryDataSource.class);

    /**
     * A missing leaf is read as null, so a column read from a list keeps one entry per element
     * and its rows stay aligned with the other columns.
     */
    private static final Configuration JSON_CONFIGURATION = Configuration.defaultConfiguration()
            .addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);

    /**
     * Asked for the authorization on every read rather than at construction, so a cookie or token
     * the authenticators stored during an earlier read is what the next read starts with.
     */
    private final AuthorizationService authorizationService;
    /**
     * Id of a stored authorization; blank or null means the request goes out with no authorization
     * step at all.
     */
    private final String authorization;
    private final Map<String, String> headers;
    private final List<QueryParameter> queryParameters;
    private final List<QueryResultColumn> resultColumns;
    private final String url;
    private final String httpMethod;
    private final String contentType;
    private final String responseContentType;
    private final String schema;
    private final String splitCharacter;
    /**
     * Seconds, bounding only the connect phase; reading the response keeps OkHttp's own timeouts.
     */
    private final int connectionTimeout;

    public RestQueryDataSource(AuthorizationService authorizationService, Parameters parameters) {
        this.authorizationService = authorizationService;
        this.authorization = parameters.get("authorization");

        // Missing values are padded to the key count, so three keys with no values arrive as three
        // empty-string values.
        String[] customHeadersKeys = orEmpty(parameters.get("customHeadersKeys"), 0);
        this.headers = ParametersBuilder.buildHeadersMap(customHeadersKeys,
                orEmpty(parameters.get("customHeadersValues"), customHeadersKeys.length));

        String[] queryParametersId = parameters.get("queryParametersId");
        this.queryParameters = ParametersBuilder.buildQueryParametersList(queryParametersId,
                parameters.get("queryParametersName"), parameters.get("queryParametersType"),
                orEmpty(parameters.get("queryParametersArrayElement"), queryParametersId.length));

        String[] queryResultColumnsId = parameters.get("queryResultColumnsId");
        this.resultColumns = ParametersBuilder.buildResultColumnsList(queryResultColumnsId,
                parameters.get("queryResultColumnsName"), parameters.get("queryResultColumnsPath"),
                orEmpty(parameters.get("queryResultColumnsType"), queryResultColumnsId.length),
                orEmpty(parameters.get("queryResultColumnsChildNodeName"), queryResultColumnsId.length));

        this.url = parameters.get("url");
        this.httpMethod = parameters.get("httpMethod");
        this.contentType = parameters.get("contentType");
        this.responseContentType = parameters.get("responseContentType");
        // An absent schema reaches the body parser as an empty string.
        this.schema = StringUtils.defaultString(parameters.get("schema"));
        this.splitCharacter = parameters.get("splitCharacter");
        this.connectionTimeout = parameters.get("connectionTimeout");
    }

    /**
     * An optional array the form left out counts as one empty string per entry of its siblings.
     */
    private static String[] orEmpty(String[] values, int length) {
        // Example: null with length 3 gives {"", "", ""}; a present array is returned as is, even
        // when its length differs from the siblings.
        if (values != null) {
            return values;
        }
        String[] empty = new String[length];
        Arrays.fill(empty, "");
        return empty;
    }

    @Override
    public CountedResult<Map<String, Object>> read(Map<String, String> values, Map<String, String> filters, Pagination pagination) {
        // Values are substituted first; HttpUrl.get throws IllegalArgumentException if the result
        // is not a valid http or https URL.
        HttpUrl requestUrl = HttpUrl.get(RequestParametersParser.parseUrlParams(url, queryParameters, values));
        Request.Builder requestBuilder = new Request.Builder().url(requestUrl);
        Map<String, String> requestHeaders = RequestParametersParser.parseHeaderParams(headers, queryParameters, values);
        // header() keeps one value per name, replacing earlier ones, so an Authorization header
        // set later in applyAuthorization wins over a configured header of the same name.
        requestHeaders.forEach(requestBuilder::header);

        // GET always goes without a body, whatever parameters are typed as body; other methods get
        // whatever the body parser builds from the schema.
        RequestBody body = "GET".equalsIgnoreCase(httpMethod) ? null
                : RequestParametersParser.parseBodyParams(queryParameters, values, contentType, schema, splitCharacter);
        requestBuilder.method(httpMethod.toUpperCase(), body);

        // OkHttp would otherwise replace the configured Content-Type with the body's own.
        String contentTypeHeader = requestHeaders.entrySet().stream()
                .filter(header -> header.getKey().equalsIgnoreCase("Content-Type"))
                .map(Map.Entry::getValue)
                .findFirst().orElse(null);
        // A new client per read, so the interceptor and authenticator chosen below apply to this
        // request only.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                .addInterceptor(new SetContentTypeInterceptor(contentTypeHeader));
        if (StringUtils.isNotBlank(authorization)) {
            AuthorizationConfiguration configuration = authorizationService.getAuthorization(authorization);
            if (configuration == null) {
                throw new IllegalArgumentException("No authorization is stored with the id " + authorization);
            }
            // Runs before applyAuthorization, so whatever it does to the configuration with this
            // read's values is what the header, interceptor or authenticator is built from.
            RequestParametersParser.parseAuthorizationParams(configuration, queryParameters, values);
            applyAuthorization(configuration, requestUrl, requestBuilder, clientBuilder);
        }

        // Built only now, after applyAuthorization may have swapped in a URL carrying an OAuth
        // access_token.
        Request request = requestBuilder.build();
        try {
            DataLogger.log(log, "REQUEST", request + (body == null ? "" : " " + bodyText(body)));
            try (Response response = clientBuilder.build().newCall(request).execute()) {
                // The body is read before the status check so the log also shows the API's error
                // text; try-with-resources closes the response either way.
                String responseBody = response.body().string();
                DataLogger.log(log, "RESPONSE", response + " " + responseBody);
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("The REST API answered with status " + response.code()
                            + " " + response.message());
                }
                List<Map<String, Object>> rows = toRows(responseBody);

                // Filtering runs before the count, so total is the number of matching rows and the
                // page is cut from them; sorting happens only when the pagination names a sorter.
                ResultsTransformer.applyFilters(rows, filters);
                if (pagination.getSorter() != null) {
                    ResultsTransformer.applySort(rows, pagination.getSorter());
                }
                return new CountedResult<>(rows.size(), ResultsTransformer.applyPagination(rows, pagination));
            }
        } catch (IOException e) {
            // read declares no checked exceptions, so network and body-reading failures leave as
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A stored cookie or token is sent from the start, so only an expired one costs a login; the
     * authenticators log in again on a 401 and store what they get.
     */
    private void applyAuthorization(AuthorizationConfiguration configuration, HttpUrl requestUrl,
                                    Request.Builder requestBuilder, OkHttpClient.Builder clientBuilder) {
        // The switch has no default, so a type without a case here adds nothing to the request.
        switch (configuration.getAuthorizationType()) {
            // Added as an interceptor, which sees the request after this method and read have
            // finished building it.
            case API_KEY -> clientBuilder.addInterceptor(new ApiKeyInterceptor((ApiKeyConfiguration) configuration));
            case BASIC_AUTH -> {
                BasicAuthConfiguration basicAuth = (BasicAuthConfiguration) configuration;
                requestBuilder.header("Authorization", Credentials.basic(basicAuth.getUsername(), basicAuth.getPassword()));
            }
            case BEARER_TOKEN -> requestBuilder.header("Authorization",
                    "Bearer " + ((BearerTokenConfiguration) configuration).getToken());
            case COOKIE -> {
                CookieConfiguration cookie = (CookieConfiguration) configuration;
                // With a blank stored header the first request goes without a Cookie and relies on
                // the 401 it gets to start the authenticator.
                if (StringUtils.isNotBlank(cookie.getHeader())) {
                    requestBuilder.header("Cookie", cookie.getHeader());
                }
                clientBuilder.authenticator(new CookieAuthenticator(authorizationService, cookie));
            }
            case OAUTH2 -> {
                OAuthConfiguration oauth = (OAuthConfiguration) configuration;
                // With no stored token the first request is sent bare, and its 401 is what starts
                // the token request.
                if (StringUtils.isNotBlank(oauth.getToken())) {
                    // Any addTo other than the request-header key puts the token in the query as
                    // access_token, replacing one already there.
                    if (oauth.getAddTo().equalsIgnoreCase(OAuthConfigFieldKeys.REQUEST_HEADER.toString())) {
                        requestBuilder.header(OAuthConfigFieldKeys.AUTHORIZATION_HEADER_NAME.toString(), "Bearer " + oauth.getToken());
                    } else {
                        requestBuilder.url(requestUrl.newBuilder()
                                .setQueryParameter(OAuthConfigFieldKeys.ACCESS_TOKEN.toString(), oauth.getToken())
                                .build());
                    }
                }
                clientBuilder.authenticator(new OAuthAuthenticator(authorizationService, oauth));
            }
        }
    }

    /**
     * Copies the body into an Okio buffer and returns it as UTF-8 text, only for the request log
     * line.
     */
    private static String bodyText(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * Reads every column's value; a value read as a list gives one row per element, and a single
     * value repeats on every row.
     */
    private List<Map<String, Object>> toRows(String responseBody) {
        // Any responseContentType other than the XML value, including null, is read as JSON.
        Function<QueryResultColumn, Object> reader = ResponseContentType.XML.getValue().equalsIgnoreCase(responseContentType)
                ? xmlReader(responseBody) : jsonReader(responseBody);
        Map<String, Object> columnValues = new LinkedHashMap<>();
        resultColumns.forEach(column -> columnValues.put(column.getId(), reader.apply(column)));

        // rowCount is the longest list among the column values; with no list it is 1 when there is
        // any column and 0 when there are none. Example: ids [1, 2, 3] and a single title give 3
        // rows, only single values give 1 row, and an empty list alone gives 0.
        int rowCount = columnValues.values().stream()
                .filter(List.class::isInstance)
                .mapToInt(value -> ((List<?>) value).size())
                .max().orElse(Math.min(1, columnValues.size()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int row = 0; row < rowCount; row++) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (Map.Entry<String, Object> column : columnValues.entrySet()) {
                // A null column value becomes an empty string on every row instead of going to
                // ObjectExtractor.
                cells.put(column.getKey(), column.getValue() == null ? "" : ObjectExtractor.extract(column.getValue(), row));
            }
            rows.add(cells);
        }
        return rows;
    }

    private static Function<QueryResultColumn, Object> jsonReader(String responseBody) {
        // Parsed once per read; every column's path is then evaluated against the same document.
        DocumentContext document = JsonPath.using(JSON_CONFIGURATION).parse(responseBody);
        return column -> document.read(column.getPath());
    }

    /**
     * Each column's path is an XPath; where childNodeName is set, each node found gives the text of
     * its child of that name instead of its own. A single node gives a single value.
     */
    private static Function<QueryResultColumn, Object> xmlReader(String responseBody) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(responseBody)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            return column -> {
                try {
                    // Each column is evaluated as a node set, so an XPath yielding a string or
                    // number rather than nodes fails here and is reported as an invalid XPath.
                    NodeList nodes = (NodeList) xpath.evaluate(column.getPath(), document, XPathConstants.NODESET);
                    List<String> texts = new ArrayList<>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        texts.add(nodeText(nodes.item(i), column.getChildNodeName()));
                    }
                    // Exactly one node gives a plain string; zero nodes give an empty list, which
                    // counts as zero rows in toRows; two or more give a list.
                    return texts.size() == 1 ? texts.get(0) : texts;
                } catch (XPathExpressionException e) {
                    throw new IllegalArgumentException("Invalid XPath: " + column.getPath(), e);
                }
            };
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parse failures surface before any column is read, as IllegalArgumentException with
            // the parser's error as cause.
            throw new IllegalArgumentException("The REST API answered with malformed XML", e);
        }
    }

    private static String nodeText(Node node, String childNodeName) {
        // A blank childNodeName means the node's whole text content, including its descendants'
        // text.
        if (StringUtils.isBlank(childNodeName)) {
            return node.getTextContent();
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only direct children are checked, by exact node name, and the first match wins.
            if (childNodeName.equals(children.item(i).getNodeName())) {
                return children.item(i).getTextContent();
            }
        }
        // No matching child gives null: a lone node's column then becomes an empty string in
        // toRows, while inside a longer list it stays a null element.
        return null;
    }
}
