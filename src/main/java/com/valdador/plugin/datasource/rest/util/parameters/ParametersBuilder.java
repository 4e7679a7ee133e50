/*
 * Static helpers that zip parallel string arrays, as sent from form fields, into a header map or
 * lists of query parameters and result columns, index i of every array forming one entry.
 */
package com.valdador.plugin.datasource.rest.util.parameters;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jdt.internal.core.Assert;

public class ParametersBuilder {

    /**
     * Duplicate keys make Collectors.toMap throw IllegalStateException, and a null value throws
     * NullPointerException; a values array shorter than the keys throws
     * ArrayIndexOutOfBoundsException, while extra values are ignored because the range follows the
     * keys' length.
     */
    public static Map<String, String> buildHeadersMap(String[] customHeadersKeys, String[] customHeadersValues) {
        return IntStream.range(0, customHeadersKeys.length).boxed()
                .collect(Collectors.toMap(i -> customHeadersKeys[i], i -> customHeadersValues[i]));
    }

    public static List<QueryParameter> buildQueryParametersList(String[] queryParametersId, String[] queryParametersName,
                                                                String[] queryParametersType, String[] queryParametersArrayElement) {
        // All four arrays must have the same length, or the Eclipse Assert stops with an assertion
        // failure before any parameter is built.
        Assert.isTrue(queryParametersId.length == queryParametersName.length
                && queryParametersId.length == queryParametersArrayElement.length
                && queryParametersId.length == queryParametersType.length);

        // For ids ["a","b"] and names ["x","y"], the result is two QueryParameters, (a, x, …) then
        // (b, y, …), in array order.
        return IntStream.range(0, queryParametersId.length)
                .mapToObj(i -> new QueryParameter(queryParametersId[i], queryParametersName[i], queryParametersType[i], queryParametersArrayElement[i]))
                .collect(Collectors.toList());
    }

    public static List<QueryResultColumn> buildResultColumnsList(String[] queryResultColumnsId, String[] queryResultColumnsName,
                                                                 String[] queryResultColumnsPath, String[] queryResultColumnsType,
                                                                 String[] queryResultColumnsChildNodeName) {
        // Same length rule as the query parameters, here across five arrays; empty arrays pass and
        // produce an empty list.
        Assert.isTrue(queryResultColumnsId.length == queryResultColumnsName.length
                && queryResultColumnsId.length == queryResultColumnsPath.length
                && queryResultColumnsId.length == queryResultColumnsType.length
                && queryResultColumnsId.length == queryResultColumnsChildNodeName.length);

        // Each QueryResultColumn takes the i-th id, name, path, type and child node name, so
        // reordering arrays on the caller side changes which column gets which path.
        return IntStream.range(0, queryResultColumnsId.length)
                .mapToObj(i -> new QueryResultColumn(queryResultColumnsId[i], queryResultColumnsName[i], queryResultColumnsPath[i],
                        queryResultColumnsType[i], queryResultColumnsChildNodeName[i]))
                .collect(Collectors.toList());
    }
}
