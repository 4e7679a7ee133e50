/*
 * Maps the two supported response formats to lowercase strings exposed through getValue.
 */
package com.valdador.plugin.datasource.rest.component.enums;

public enum ResponseContentType {
    JSON("json"),
    XML("xml");

    private final String value;

    ResponseContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
