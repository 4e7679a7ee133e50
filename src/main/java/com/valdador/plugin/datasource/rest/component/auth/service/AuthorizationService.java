/*
 * Declares storage operations for authorization configurations: a paged, counted search that
 * returns DTOs, lookup by id that returns the entity, and save, update and delete.
 */
package com.valdador.plugin.datasource.rest.component.auth.service;

import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.dto.AuthorizationConfigurationDto;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

public interface AuthorizationService {

    CountedResult<AuthorizationConfigurationDto> getAuthorizations(String query, Sorter sorter, Integer start, Integer limit);

    AuthorizationConfiguration getAuthorization(String id);

    /**
     * Save and the DTO update parse the JSON config and may throw checked exceptions.
     */
    void saveAuthorization(AuthorizationConfigurationDto authorizationDto) throws Exception;

    void updateAuthorization(AuthorizationConfigurationDto authorizationDto) throws Exception;

    /**
     * Takes an already built entity, so no JSON parsing happens.
     */
    void updateAuthorization(AuthorizationConfiguration authorization);

    void deleteAuthorization(String authorizationId);

}
