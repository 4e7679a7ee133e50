/*
 * Carries an authorization configuration between layers as read-only values: id, name,
 * description, type, and the type-specific settings as one JSON string. fromModel builds that
 * string from the entity, and AuthorizationServiceImpl parses it back by authorizationType when
 * saving or updating.
 */
package com.valdador.plugin.datasource.rest.component.auth.dto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.enums.AuthorizationType;

import java.beans.ConstructorProperties;

import lombok.Getter;

@Getter
public class AuthorizationConfigurationDto {

    private String id;
    private String name;
    private String description;
    private AuthorizationType authorizationType;
    private String authorizationConfig;

    /**
     * The class has no setters and no no-arg constructor, so this annotation is what lets
     * frameworks that honor ConstructorProperties bind named properties to the constructor
     * arguments.
     */
    @ConstructorProperties({"id", "name", "description", "authorizationType", "authorizationConfig"})
    public AuthorizationConfigurationDto(String id, String name, String description, AuthorizationType authorizationType, String authorizationConfig) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.authorizationType = authorizationType;
        this.authorizationConfig = authorizationConfig;
    }

    public static AuthorizationConfigurationDto fromModel(AuthorizationConfiguration authorizationConfiguration) {
        // serializeNulls writes unset fields as explicit nulls, and toJson uses the entity's
        // runtime class, so subclass settings appear alongside id, name and description.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return new AuthorizationConfigurationDto(
                authorizationConfiguration.getId(),
                authorizationConfiguration.getName(),
                authorizationConfiguration.getDescription(),
                authorizationConfiguration.getAuthorizationType(),
                gson.toJson(authorizationConfiguration)
        );
    }
}
