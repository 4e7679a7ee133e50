package com.valdador.plugin.datasource.rest.component.enums;

/**
 * Where a query parameter's value goes; getValue is the word stored in queryParametersType.
 */
public enum ParamType {
    /**
     * These words are stored in saved configurations, so changing one changes how existing
     * parameters are read.
     */
    BODY_PARAM("body"),
    URL_PARAM("url"),
    HEADER_PARAM("header"),
    /**
     * An auth parameter's value fills placeholders in the stored authorization.
     */
    AUTH_PARAM("auth");

    private final String value;

    ParamType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
