/*
 * Persisted form of a cookie authorization, storing a header value and the HTTP method, URL,
 * content type and parameters in its own table. The builder constructor sets the type to COOKIE
 * and passes id, name and description up to AuthorizationConfiguration. Every column has a setter,
 * so a loaded entity can be changed field by field.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;

@Entity
@Table(name = "pm_ds_rest_cookie_config")
public class CookieConfiguration extends AuthorizationConfiguration {

    /**
     * As long as the OAuth token, so a session cookie holding a signed token fits.
     */
    @Column(length = 4000)
    private String header;
    /**
     * This column and the ones below it are declared with the JPA default length of 255
     * characters, well under the header's 4000.
     */
    @Column
    private String httpMethod;
    @Column
    private String url;
    @Column
    private String contentType;
    @Column
    private String parameters;

    @Builder
    public CookieConfiguration(String id, String name, String description, String header, String httpMethod, String url, String contentType, String parameters) {
        super(id, name, description, AuthorizationType.COOKIE);
        this.header = header;
        this.httpMethod = httpMethod;
        this.url = url;
        this.contentType = contentType;
        this.parameters = parameters;
    }

    /**
     * Empty constructor that JPA calls when it loads a row.
     */
    public CookieConfiguration() {
    }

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

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
