package com.valdador.plugin.datasource.rest.component.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.rest.component.enums.ParamType;
import com.valdador.plugin.datasource.rest.util.parameters.QueryParameter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

/**
 * Static helpers that fill {id} tokens in URLs, headers, authorization fields and JSON bodies with
 * values from the parameters map.
 */
public class RequestParametersParser {

    private static final Logger log = LoggerFactory.getLogger(RequestParametersParser.class);

    private static final String PATTERN_GROUP_NAME = "token";
    private static final String PRIMITIVE_TOKEN_PATTERN = "\\{(?<token>[A-Za-z0-9-_]+)}";
    private static final String STRING_TOKEN_PATTERN = "\"\\{(?<token>[A-Za-z0-9-_]+)}\"";
    private static final String REPLACE_PRIMITIVE_TOKEN_PATTERN = "\"\\[(?<token>[A-Za-z0-9-_]+)]\"";
    /**
     * Matches a "[id]" token whether or not its quotes are backslash-escaped, so tokens marked as
     * strings and as primitives are both found.
     */
    private static final String REPLACE_ALL_TOKEN_PATTERN = "(\\\\)?\"\\[(?<token>[A-Za-z0-9-_]+)](\\\\)?\"";
    private static final String REPLACE_STRING_TOKEN_PATTERN = "\\\\\"\\[(?<token>[A-Za-z0-9-_]+)]\\\\\"";
    /**
     * Removes a horizontal space only when the next character is another space, a quote, a colon
     * or a brace, so single spaces inside words stay.
     */
    private static final String NO_WHITE_SPACES_PATTERN = "\\h(?=[\\h\":{}])";
    /**
     * LONG_OR_DOUBLE keeps whole numbers as longs when maps are read back, so 5 is not turned into
     * 5.0; serializeNulls keeps null fields in the output.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls()
            .create();

    private RequestParametersParser(){}

    /**
     *
     * @param queryParameters request parameters put into the body
     * @param parameters parameters used for replacing given values
     * @return request body built for the given content type
     */
    public static RequestBody parseBodyParams(List<QueryParameter> queryParameters, Map<String,String> parameters,
                                              String contentType, String schema, String splitCharacter){

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        switch (contentType) {
            case "formData" -> {
                // Each body id is sent with its value from the map, in list order.
                filterQueryParameters(queryParameters).forEach(queryParameter ->
                        formBodyBuilder.add(queryParameter.getId(), parameters.get(queryParameter.getId())));
            return formBodyBuilder.build();
            } case "formUrlencoded" -> {
                // addEncoded takes names and values as already encoded, so they are not
                // percent-encoded again.
                filterQueryParameters(queryParameters).forEach(queryParameter ->
                        formBodyBuilder.addEncoded(queryParameter.getId(), parameters.get(queryParameter.getId())));
                return formBodyBuilder.build();
            } default -> {
                // Any content type other than the two form types gets a JSON body.
                return RequestBody.create(getJsonString(queryParameters,parameters,schema,splitCharacter), MediaType.get("application/json;charset=utf-8"));
            }
        }
    }

    public static String getJsonString(List<QueryParameter> queryParameters, Map<String,String> parameters, String schema, String splitCharacter) {

        //If no schema is provided - return simple object from body parameters list
        if(StringUtils.isEmpty(schema.trim())) {
            // Collectors.toMap throws on a duplicate body id and also throws when a value is null,
            // so every body id needs a non-null value.
            return GSON.toJson(IntStream.range(0, queryParameters.size()).boxed()
                    .filter(i -> queryParameters.get(i).getType().equals(ParamType.BODY_PARAM.getValue()))
                    .collect(Collectors.toMap(i -> queryParameters.get(i).getId(), i -> parameters.get(queryParameters.get(i).getId()))));
        }

        //Remove unnecessary white spaces between json elements
        String noWhiteSpaces = schema.replaceAll(NO_WHITE_SPACES_PATTERN, "");

        //Escape both string and primitives tokens inside json
        String escapedJsonStrings = escapeJsonString(noWhiteSpaces,parameters);
        // Strings are escaped first: once "{id}" has been rewritten, the looser primitive pattern
        // can no longer match inside it. Reversing the order would turn "{id}" into a primitive
        // token.
        String escapedJsonPrimitives = escapeJsonPrimitives(escapedJsonStrings,parameters);

        // The schema is checked only after tokens are replaced, because a bare {id} in a value
        // position is not valid JSON until it becomes a quoted "[id]".
        if(!validateJsonString(escapedJsonPrimitives)) {
            throw new JsonSyntaxException("Error: Malformed JSON schema string!");
        }

        //Fills json with given data and return as string
        return modifyJson(escapedJsonPrimitives,filterQueryParameters(queryParameters),parameters,splitCharacter);
    }

    /**
     * A bare {id} becomes "[id]", a quoted placeholder that later receives the raw value. Ids not
     * in the map return null and stay unchanged.
     */
    private static String escapeJsonPrimitives(String json, Map<String, String> parameters) {

        return replaceTokenInString(json,Pattern.compile(PRIMITIVE_TOKEN_PATTERN),match -> {
            String paramId = parameters.keySet().stream().filter(key -> key.equals(match.group(PATTERN_GROUP_NAME)))
                    .findFirst().orElse(null);
            if(paramId != null)
                paramId = "\"[" + paramId + "]\"";
            return paramId;
        });
    }

    /**
     * A quoted "{id}" becomes "\"[id]\"", a string holding an escaped quoted placeholder, so
     * string values end up quoted in the result.
     */
    private static String escapeJsonString(String json, Map<String, String> parameters) {

        return replaceTokenInString(json,Pattern.compile(STRING_TOKEN_PATTERN),match -> {
            String paramId = parameters.keySet().stream().filter(key -> key.equals(match.group(PATTERN_GROUP_NAME)))
                    .findFirst().orElse(null);
            if(paramId != null)
                paramId = "\"\\\"[" + paramId + "]\\\"\"";
            return paramId;
        });
    }
    @SuppressWarnings("java:S1166") //Method only checks if given JSON is valid
    private static boolean validateJsonString(String json) {
        try {
            GSON.getAdapter(JsonElement.class).fromJson(json);
        } catch (JsonSyntaxException | IOException e) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param url template with {ParamId} to be replaced
     * @param queryParameters request parameters mapped to URL tokens
     * @param parameters parameters used for replacing given values
     * @return parsed URL string
     */
    public static String parseUrlParams(String url, List<QueryParameter> queryParameters, Map<String,String> parameters) {

        for (QueryParameter queryParameter : queryParameters) {
            if (queryParameter.getType().equals(ParamType.URL_PARAM.getValue())) {
                // String.replace throws when the value for this id is missing from the map.
                url = url.replace("{" + queryParameter.getId() + "}", parameters.get(queryParameter.getId()));
            }
        }
        return url;
    }

    public static void parseAuthorizationParams(AuthorizationConfiguration configuration,
                                                List<QueryParameter> queryParameters,
                                                Map<String, String> parameters) {
        try {
            Field[] fields = configuration.getClass().getDeclaredFields();

            for(QueryParameter queryParameter : queryParameters) {
                // The auth type is compared ignoring case, unlike the other parameter types.
                if(queryParameter.getType().equalsIgnoreCase(ParamType.AUTH_PARAM.getValue())) {
                    for (Field field : fields) {
                        // Every declared field is read through its bean getter; a field without a
                        // getter raises NoSuchMethodException, and a null value throws on
                        // contains.
                        String currentValue = BeanUtils.getProperty(configuration, field.getName());
                        // The check uses the bare id, but the replacement needs the braces, so a
                        // value that holds the id without braces is left unchanged.
                        if(currentValue.contains(queryParameter.getId())) {
                            BeanUtils.setProperty(configuration,field.getName(), currentValue.replace("{" + queryParameter.getId() + "}",
                                    parameters.get(queryParameter.getId())));
                        }
                    }
                }
            }

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<QueryParameter> filterQueryParameters(List<QueryParameter> queryParameters) {

        return queryParameters.stream().filter(queryParameter -> queryParameter.getType().equals(ParamType.BODY_PARAM.getValue()))
                .collect(Collectors.toList());
    }

    private static Map<String, List<String>> getArrayValueParameters(List<QueryParameter> queryParameters,
                                                         Map<String, String> parameters, String splitCharacter) {
        // Only parameters whose query parameter has a JSON path are split. The -1 limit keeps
        // trailing empty items, so "a,,b," gives four values. splitCharacter is a regex, so "|"
        // must be escaped.
        return parameters.entrySet().stream().filter(entry -> queryParameters.stream()
                        .anyMatch(queryParameter -> !queryParameter.getJsonPath().isEmpty()
                                && queryParameter.getId().equals(entry.getKey())))
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> Arrays.asList(entry.getValue().split(splitCharacter,-1))));
    }

    private static Map<String,String> getSingleValueParameters(List<QueryParameter> queryParameters,
                                                               Map<String, String> parameters) {
        // Parameters with an empty JSON path are inserted once as whole values.
        return parameters.entrySet().stream().filter(entry -> queryParameters.stream()
                        .anyMatch(queryParameter -> queryParameter.getJsonPath().isEmpty()
                                && queryParameter.getId().equals(entry.getKey())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Maps each non-blank JSON path to the ids of all parameters that share it.
     */
    private static Map<String,List<String>> getQueryParametersIdByJsonPath(List<QueryParameter> queryParameters) {
        return queryParameters.stream()
                .filter(queryParameter -> StringUtils.isNotBlank(queryParameter.getJsonPath()))
                .collect(Collectors.groupingBy(QueryParameter::getJsonPath))
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> entry.getValue().stream().map(QueryParameter::getId).collect(Collectors.toList())));
    }

    /**
     * Method that stores all query parameters' IDs (grouped by JSON path, hence multiple IDs under single JSON path)
     * and query parameters' values (split into arrays by the split character).
     *
     * Firstly, single value tokens are replaced with their values. Each JSON path must be definite and all arrays
     * under a single JSON path must have equal lengths, otherwise an exception is thrown.
     * Secondly, each JSON path (excluding the root '$' one) is read and, by counting '.' characters, the longest
     * paths are processed last. The element found at the path must be an array - its tokens are replaced with
     * arrays' values.
     * The root '$' path is processed last - its filled array is returned as the whole JSON string.
     * @param json JSON string with schema inside
     * @param queryParameters request parameters passed to JSON's tokens
     * @param parameters {queryParameterID,value} map
     * @return modified JSON schema with query parameters' values inside it
     */
    @SuppressWarnings("unchecked")
    private static String modifyJson(String json, List<QueryParameter> queryParameters,
                                     Map<String,String> parameters, String splitCharacter) {

        //Stores query parameters if value is single (no need to operate on arrays)
        Map<String,String> singleValueParameters = getSingleValueParameters(queryParameters,parameters);
        //Stores multi-array parameters - one string value -> multiple token fills and generates multiple entities
        Map<String,List<String>> arrayValueParameters = getArrayValueParameters(queryParameters,parameters,splitCharacter);
        //Stores query parameters IDs by JSON paths
        Map<String,List<String>> queryParametersIdByJsonPath = getQueryParametersIdByJsonPath(queryParameters);

        //Replaces all single value tokens with their values; a string token is the one whose quotes are escaped
        String updatedSchema = replaceTokenInString(json, Pattern.compile(REPLACE_ALL_TOKEN_PATTERN), match -> {
            String value = singleValueParameters.get(match.group(PATTERN_GROUP_NAME));
            return value == null || match.group(1) == null ? value : escapeJsonText(value);
        });

        //Prepares document context from String value of JSON schema
        DocumentContext jsonContext = JsonPath.parse(updatedSchema);

        //Check if provided JSON path is definite path not indefinite
        queryParametersIdByJsonPath.forEach((key, value) -> {
            // An indefinite path such as one with a wildcard or filter would read several
            // locations, so it is refused.
            boolean isPathDefinite = JsonPath.compile(key).isDefinite();
            if(!isPathDefinite)
                throw new IllegalArgumentException("Indefinite path found: " + key);

            // List of array parameters for current JSON path
            List<List<String>> list = arrayValueParameters.entrySet().stream()
                    .filter(en -> value.contains(en.getKey())).map(Map.Entry::getValue).collect(toList());

            //Check if arrays' length inside current list are equal
            boolean equalLength = list.stream().allMatch(l -> l.size() == list.get(0).size());
            if(!equalLength)
                throw new IllegalArgumentException("Arrays lengths are not equal!");
        });

        // Paths with fewer dots are processed first. A parent array is expanded before its nested
        // paths are read from the expanded document.
        queryParametersIdByJsonPath.entrySet().stream().filter(entry -> !entry.getKey().equals("$"))
                .sorted((o1, o2) -> Long.compare(o1.getKey().chars().filter(ch -> ch == '.').count(),
                        o2.getKey().chars().filter(ch -> ch == '.').count()))
                .forEach(entry -> {
                    Object jsonElements = jsonContext.read(entry.getKey());

                    // The path must point to an array; each of its object elements is copied once
                    // per array value.
                    if(jsonElements instanceof List) {
                        List<Object> replacedTokens = replaceTokens(arrayValueParameters, entry.getValue(), jsonElements);
                        jsonContext.set(entry.getKey(),replacedTokens);
                    } else {
                        throw new IllegalArgumentException("Array not found at: " + entry.getKey());
                    }

                });

        //$ JSON path is checked last - if it's a simple array or array of JSON objects (then $[0]...{$[1]...} etc.)
        Optional<Map.Entry<String,List<String>>> rootElementIds = queryParametersIdByJsonPath.entrySet().stream()
                .filter(entry->entry.getKey().equals("$"))
                .findFirst();

        // A root "$" path replaces the whole document with the expanded array, so any changes made
        // at other paths are returned inside it.
        if(rootElementIds.isPresent()) {
            Object jsonElements = jsonContext.read(rootElementIds.get().getKey());

            if(jsonElements instanceof List) {
                List<Object> replacedTokens = replaceTokens(arrayValueParameters, rootElementIds.get().getValue(), jsonElements);
                // Re-parsing through JsonPath makes the result format match the non-root branch.
                return JsonPath.parse(GSON.toJson(replacedTokens)).jsonString();
            } else {
                throw new IllegalArgumentException("Array not found at: " + rootElementIds.get().getKey());
            }
        } else {
            log.info("Result JSON string: {}",jsonContext.jsonString());
            return jsonContext.jsonString();
        }

    }

    @SuppressWarnings({"unchecked","java:S3776"})
    private static List<Object> replaceTokens(Map<String, List<String>> arrayParameters, List<String> ids, Object element) {

        // Nested lists are flattened into one level, maps are copied and filled, and any other
        // element is kept unchanged.
        List<Object> result = new ArrayList<>();

        if(element instanceof List) {
            ((List<Object>) element).forEach(el -> result.addAll(replaceTokens(arrayParameters,ids,el)));
        } else if(element instanceof Map) {
            // Only this path's ids whose name equals the matched token are offered, so each match
            // gives at most one entry.
            result.addAll(replaceTokensInJsonMap(GSON.toJson(element),
            Pattern.compile(REPLACE_ALL_TOKEN_PATTERN),match ->
                    arrayParameters.entrySet().stream().filter(entry -> ids.contains(entry.getKey()))
                            .filter(entry -> entry.getKey().equals(match.group(PATTERN_GROUP_NAME)))
                            .collect(toMap(Map.Entry::getKey, Map.Entry::getValue))));

        } else {
            result.add(element);
        }

        return result;
    }

    private static List<Map<String,Object>> replaceTokensInJsonMap(String original, Pattern tokenPattern, Function<Matcher, Map<String,List<String>>> converter) {
        List<Map<String,Object>> list = new ArrayList<>();

        Matcher matcher = tokenPattern.matcher(original);
        Type type = new TypeToken<Map<String, Object>>() {}.getType();

        final Map<String,List<String>> allMatches = new HashMap<>();
        List<String> jsonStrings = new ArrayList<>();

        int numberOfCopies = 0;

        //Number of copies is the length of the matched arrays
        while (matcher.find()) {
            // A match yields a map of at most one entry; tokens belonging to other paths give an
            // empty map and are skipped.
            var matches = converter.apply(matcher);
            if(!(matches == null || matches.isEmpty())) {
                allMatches.putAll(matches);
                // The copy count comes from the last matched token. Lengths were checked as equal
                // beforehand, so any token gives the same count.
                numberOfCopies = matches.entrySet().stream().findFirst().get().getValue().size();
            }
        }

        // When no token matches, the count stays 0 and the element disappears from the output.
        IntStream.range(0, numberOfCopies).forEach(operand -> jsonStrings.add(original));

        // The counter is the index of the current copy. It is atomic only so the lambdas can
        // change it.
        AtomicInteger counter = new AtomicInteger();
        jsonStrings.forEach(jsonString -> {

            //Replaces strings and then primitives data types
            String swappedStrings = replaceTokenInString(jsonString, Pattern.compile(REPLACE_STRING_TOKEN_PATTERN), match -> allMatches.entrySet()
                    .stream().filter(entry -> entry.getKey().equals(match.group(PATTERN_GROUP_NAME)))
                    .filter(entry -> entry.getValue().size() > counter.get())
                    .map(entry -> escapeJsonText(entry.getValue().get(counter.get()))).findFirst().orElse(""));
            // An empty or missing value becomes JSON null rather than an empty primitive.
            String swappedPrimitives = replaceTokenInString(swappedStrings, Pattern.compile(REPLACE_PRIMITIVE_TOKEN_PATTERN), match -> allMatches.entrySet()
                    .stream().filter(entry -> entry.getKey().equals(match.group(PATTERN_GROUP_NAME)))
                    .filter(entry -> entry.getValue().size() > counter.get())
                    .map(entry -> entry.getValue().get(counter.get()))
                    .filter(s -> !s.isEmpty()).findFirst().orElse("null"));

            list.add(GSON.fromJson(swappedPrimitives, type));
            counter.getAndIncrement();

        });

        return list;
    }

    /**
     * A value put between the quotes of a string token keeps its quotes and backslashes as text.
     */
    private static String escapeJsonText(String value) {
        String quoted = GSON.toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Tokens for which the converter returns null are left unchanged in the output. The converter
     * is called twice per match, so it must return the same value both times.
     */
    private static String replaceTokenInString(String original, Pattern tokenPattern, Function<Matcher, String> converter) {
        int lastIndex = 0;
        StringBuilder output = new StringBuilder();
        Matcher matcher = tokenPattern.matcher(original);

        while (matcher.find()) {
            String value = converter.apply(matcher);
            if(value != null) {
                output.append(original, lastIndex, matcher.start()).append(converter.apply(matcher));
                lastIndex = matcher.end();
            }
        }

        // Copies the text after the last replaced token; with no replacement this is the whole
        // original.
        if (lastIndex < original.length()) {

            output.append(original, lastIndex, original.length());
        }
        return output.toString();
    }

    /**
     *
     * @param customizableHeaders headers from REST configuration that store variables inside them
     * @param queryParameters request parameters that are mapped with header params
     * @param parameters map of ids with their values
     * @return map of headers where token value are replace with real values
     */
    public static Map<String, String> parseHeaderParams(Map<String, String> customizableHeaders, List<QueryParameter> queryParameters, Map<String, String> parameters) {
        // The header-id map is rebuilt for every token match and every header. Its toMap throws on
        // duplicate ids or a null value, and an unknown token leaves its {id} unchanged.
        return customizableHeaders.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                                            entry -> RequestParametersParser.replaceTokenInString(entry.getValue(), Pattern.compile(PRIMITIVE_TOKEN_PATTERN),
                                                                                                                            match -> queryParameters.stream()
                                                                                                                                    .filter(queryParameter -> queryParameter.getType().equals(ParamType.HEADER_PARAM.getValue()))
                                                                                                                                    .collect(toMap(QueryParameter::getId, o -> parameters.get(o.getId())))
                                                                                                                                    .get(match.group(PATTERN_GROUP_NAME)))));
    }

}
