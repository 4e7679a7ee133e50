/*
 * Persisted form of an API-key authorization, stored in its own table with key, value and addTo
 * columns alongside the fields held by AuthorizationConfiguration. The builder constructor sets
 * the type to API_KEY. The no-argument constructor lets Hibernate load rows, and the setters let a
 * loaded entity be edited.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;

import org.hibernate.annotations.ColumnTransformer;

@Entity
@Table(name = "pm_ds_rest_api_key_config")
public class ApiKeyConfiguration extends AuthorizationConfiguration {

    @Column
    @ColumnTransformer
    private String key;

    @Column
    private String value;
    @Column
    private String addTo;

    /**
     * Lombok generates a builder whose methods follow these six parameters. The builder has no
     * type parameter because this constructor always passes API_KEY.
     */
    @Builder
    public ApiKeyConfiguration(String id, String name, String description, String key, String value, String addTo) {
        super(id, name, description, AuthorizationType.API_KEY);
        this.key = key;
        this.value = value;
        this.addTo = addTo;
    }

    public ApiKeyConfiguration() {
        //noinspection all -- Hibernate
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getAddTo() {
        return addTo;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAddTo(String addTo) {
        this.addTo = addTo;
    }
}
