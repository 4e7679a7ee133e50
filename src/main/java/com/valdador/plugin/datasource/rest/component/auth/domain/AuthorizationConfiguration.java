/*
 * JPA base entity for stored authorizations, holding the id, name, description and type every kind
 * shares; its protected constructors leave building to the subtypes.
 */
package com.valdador.plugin.datasource.rest.component.auth.domain;

import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

/**
 * Common part of the stored authorizations. Each subtype keeps its own table with these columns
 * too, so a query on this class searches all of them.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class AuthorizationConfiguration {

    /**
     * No generated-value annotation, so the id is whatever the creator passes in.
     */
    @Id
    private String id;
    @Column
    private String name;
    @Column
    private String description;
    /**
     * Stored as the constant's name, so renaming a constant no longer matches rows already saved.
     */
    @Column
    @Enumerated(EnumType.STRING)
    private AuthorizationType authorizationType;

    protected AuthorizationConfiguration(String id, String name, String description, AuthorizationType authorizationType) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.authorizationType = authorizationType;
    }

    /**
     * No-argument constructor for JPA to create entities when loading them.
     */
    protected AuthorizationConfiguration() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AuthorizationType getAuthorizationType() {
        return authorizationType;
    }
}
