package com.valdador.plugin.datasource.rest.util.parameters;

/**
 * One query parameter of a configured data source. The JSON path names the array in the body
 * schema whose elements are copied once per value; it is empty for a single value.
 */
public class QueryParameter {

    private final String id;
    private final String name;
    private final String type;
    private final String jsonPath;

    /**
     * type holds a ParamType word such as "url" or "auth".
     */
    public QueryParameter(String id, String name, String type, String jsonPath) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.jsonPath = jsonPath;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getJsonPath() {
        return jsonPath;
    }
}
