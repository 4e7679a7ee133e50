/*
 * Holds the settings of a cookie-based authorization: a header string plus the HTTP method, URL,
 * content type and parameters used to obtain it. The last four are fixed at construction.
 */
package com.valdador.plugin.datasource.rest.component.auth.config;

import java.beans.ConstructorProperties;

public class CookieConfig {

    /**
     * Not final, unlike the other fields, because setHeader can replace it after the object is
     * built.
     */
    private String header;
    private final String httpMethod;
    private final String url;
    private final String contentType;
    private final String parameters;

    public String getHeader() {
        return header;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getParameters() {
        return parameters;
    }

    @ConstructorProperties({"header", "httpMethod", "url", "contentType", "parameters"})
    public CookieConfig(String header, String httpMethod, String url, String contentType, String parameters) {
        this.header = header;
        this.httpMethod = httpMethod;
        this.url = url;
        this.contentType = contentType;
        this.parameters = parameters;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
