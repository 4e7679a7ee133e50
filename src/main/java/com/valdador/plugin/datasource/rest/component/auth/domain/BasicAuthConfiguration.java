/*
 * Persisted form of a basic authorization, holding a username and password in its own table. The
 * shared id, name and description go up to AuthorizationConfiguration, and objects made through
 * the Lombok builder constructor start with the BASIC_AUTH type.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;

@Entity
@Table(name = "pm_ds_rest_basic_auth_config")
public class BasicAuthConfiguration extends AuthorizationConfiguration {

    @Column
    private String username;
    @Column
    private String password;

    @Builder
    public BasicAuthConfiguration(String id, String name, String description, String username, String password) {
        super(id, name, description, AuthorizationType.BASIC_AUTH);
        this.username = username;
        this.password = password;
    }

    /**
     * Left empty so that JPA can create the entity before filling its fields when it loads a row.
     */
    public BasicAuthConfiguration() {
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
