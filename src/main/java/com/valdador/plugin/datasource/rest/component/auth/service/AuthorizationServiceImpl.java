/*
 * Persists and queries authorization configurations through Hibernate's current session,
 * converting between the DTO and the type-specific entity classes. Writes go through
 * resolveConfiguration, which switches on the authorization type, has Gson parse the DTO's JSON
 * string into the matching config class, and copies its values into an entity with a builder.
 * Reads go the other way: found entities are mapped back with
 * AuthorizationConfigurationDto.fromModel. The Gson instance is built once per service object and
 * shared by all five parsing methods.
 */
package com.valdador.plugin.datasource.rest.component.auth.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdador.plugin.datasource.rest.component.auth.config.ApiKeyConfig;
import com.valdador.plugin.datasource.rest.component.auth.config.BasicAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.config.BearerTokenConfig;
import com.valdador.plugin.datasource.rest.component.auth.config.CookieConfig;
import com.valdador.plugin.datasource.rest.component.auth.config.OAuthConfig;
import com.valdador.plugin.datasource.rest.component.auth.dao.AuthorizationDao;
import com.valdador.plugin.datasource.rest.component.auth.domain.ApiKeyConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.BasicAuthConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.BearerTokenConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.CookieConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.domain.OAuthConfiguration;
import com.valdador.plugin.datasource.rest.component.auth.dto.AuthorizationConfigurationDto;
import com.valdador.plugin.datasource.rest.util.deserializer.ApiKeyConfigDeserializer;
import com.valdador.plugin.datasource.rest.util.deserializer.BasicAuthConfigDeserializer;
import com.valdador.plugin.datasource.rest.util.deserializer.BearerTokenConfigDeserializer;
import com.valdador.plugin.datasource.rest.util.deserializer.CookieConfigDeserializer;
import com.valdador.plugin.datasource.rest.util.deserializer.OAuthConfigDeserializer;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("authorizationService")
@Transactional
public class AuthorizationServiceImpl extends BaseFinderImpl<AuthorizationConfiguration, String, AuthorizationDao> implements AuthorizationService {

    /**
     * Used directly for get, save, update and delete; the paged search goes through the inherited
     * getCountedResult instead.
     */
    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Built once in the field initializer; registering deserializers for the five config classes
     * routes every fromJson for those types below through them instead of Gson's reflective field
     * mapping.
     */
    private final Gson gson = initializeGson();

    private final Gson initializeGson() {
        return new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(ApiKeyConfig.class, new ApiKeyConfigDeserializer())
                .registerTypeAdapter(BasicAuthConfig.class, new BasicAuthConfigDeserializer())
                .registerTypeAdapter(BearerTokenConfig.class, new BearerTokenConfigDeserializer())
                .registerTypeAdapter(CookieConfig.class, new CookieConfigDeserializer())
                .registerTypeAdapter(OAuthConfig.class, new OAuthConfigDeserializer())
                .create();
    }

    /**
     * Setter injection fills the dao field inherited from BaseFinderImpl, whose DAO type is fixed
     * by the class's generic parameters.
     */
    @Autowired
    public void setDao(AuthorizationDao dao) {
        this.dao = dao;
    }

    /**
     * Returns one page of matches plus the total count, with each entity turned into a DTO whose
     * authorizationConfig holds the entity serialized as JSON.
     */
    @Override
    public CountedResult<AuthorizationConfigurationDto> getAuthorizations(String query, Sorter sorter, Integer start, Integer limit) {
        DetachedCriteria dc = DetachedCriteria.forClass(AuthorizationConfiguration.class);

        // A null, empty or whitespace-only query adds no restriction, so every configuration is
        // eligible for the page.
        if (StringUtils.isNotBlank(query)) {
            // Matches case-insensitively wherever the query appears in id or name; for query
            // "key", an id "my-key" or a name "API Key" both match. The raw text goes between %
            // signs, so any % or _ it contains also acts as a LIKE wildcard.
            dc.add(Restrictions.disjunction()
                    .add(Restrictions.ilike("id", "%" + query + "%"))
                    .add(Restrictions.ilike("name", "%" + query + "%")));
        }

        // Paging and sorting are handed to the inherited finder; its total passes through
        // unchanged, while only the page's rows are mapped to DTOs.
        CountedResult<AuthorizationConfiguration> configurations = getCountedResult(dc, Pagination.create(sorter, start, limit));

        return new CountedResult<>(
                configurations.getTotal(),
                configurations.getData().stream().map(config -> AuthorizationConfigurationDto.fromModel(config)).collect(Collectors.toList())
        );
    }

    /**
     * Hibernate's get returns null for an unknown id rather than throwing, which saveAuthorization
     * and deleteAuthorization rely on.
     */
    @Override
    public AuthorizationConfiguration getAuthorization(String id) {
        return (AuthorizationConfiguration) sessionFactory.getCurrentSession().get(AuthorizationConfiguration.class, id);
    }

    /**
     * Rejects an id that already exists with a checked Exception; otherwise builds the
     * type-specific entity from the DTO and saves it as a new row.
     */
    @Override
    public void saveAuthorization(AuthorizationConfigurationDto authorizationDto) throws Exception {
        //Check if id already exists
        if (getAuthorization(authorizationDto.getId()) != null) {
            throw new Exception("Authorization configuration with id: " + authorizationDto.getId() + " already exists!");
        }
        //Try to save new authorization
        AuthorizationConfiguration authorization = resolveConfiguration(authorizationDto);
        sessionFactory.getCurrentSession().save(authorization);
    }

    /**
     * Builds a fresh entity from the DTO without loading the stored one and hands it to
     * Hibernate's update, which reattaches it by id; unlike saveAuthorization, nothing here checks
     * that the id exists.
     */
    @Override
    public void updateAuthorization(AuthorizationConfigurationDto authorizationDto) throws Exception {
        //Try to update authorization
        AuthorizationConfiguration authorization = resolveConfiguration(authorizationDto);
        sessionFactory.getCurrentSession().update(authorization);
    }

    /**
     * For a caller that already holds an entity, such as one from getAuthorization; it skips DTO
     * parsing and reattaches the instance as given.
     */
    @Override
    public void updateAuthorization(AuthorizationConfiguration authorization) {
        sessionFactory.getCurrentSession().update(authorization);
    }

    @Override
    public void deleteAuthorization(String authorizationId) {
        AuthorizationConfiguration authorization = getAuthorization(authorizationId);
        // An unknown id returns quietly, so deleting a missing id or deleting twice is not an
        // error.
        if (authorization == null) return;
        sessionFactory.getCurrentSession().delete(authorization);
    }

    /**
     * Picks the builder by authorization type; in every case the entity's id, name and description
     * come from the DTO's own fields, and only the type-specific settings come from the parsed
     * JSON.
     */
    private AuthorizationConfiguration resolveConfiguration(AuthorizationConfigurationDto authorizationDto) {
        // Switching on a null authorization type throws NullPointerException before any case is
        // tried.
        switch (authorizationDto.getAuthorizationType()) {
            case API_KEY:
                return createApiKeyConfiguration(authorizationDto);
            case BASIC_AUTH:
                return createBasicAuthConfiguration(authorizationDto);
            case BEARER_TOKEN:
                return createBearerTokenConfiguration(authorizationDto);
            case COOKIE:
                return createCookieConfiguration(authorizationDto);
            case OAUTH2:
                return createOAuthConfiguration(authorizationDto);
            // Reached only by a constant not listed above; each of the five current
            // AuthorizationType values has a case.
            default:
                throw new IllegalArgumentException("Wrong authorization configuration provided!");
        }
    }

    /**
     * Parses the JSON into ApiKeyConfig and copies key, value and addTo; a null config string
     * makes fromJson return null, so the first getter call throws NullPointerException.
     */
    private AuthorizationConfiguration createApiKeyConfiguration(AuthorizationConfigurationDto authorizationDto) {
        ApiKeyConfig apiKeyConfig = gson.fromJson(authorizationDto.getAuthorizationConfig(), ApiKeyConfig.class);
        return ApiKeyConfiguration.builder()
                .id(authorizationDto.getId())
                .name(authorizationDto.getName())
                .description(authorizationDto.getDescription())
                .key(apiKeyConfig.getKey())
                .value(apiKeyConfig.getValue())
                .addTo(apiKeyConfig.getAddTo())
                .build();
    }

    /**
     * Same pattern for basic auth: only username and password are taken from the parsed config.
     */
    private AuthorizationConfiguration createBasicAuthConfiguration(AuthorizationConfigurationDto authorizationDto) {
        BasicAuthConfig basicAuthConfig = gson.fromJson(authorizationDto.getAuthorizationConfig(), BasicAuthConfig.class);
        return BasicAuthConfiguration.builder()
                .id(authorizationDto.getId())
                .name(authorizationDto.getName())
                .description(authorizationDto.getDescription())
                .username(basicAuthConfig.getUsername())
                .password(basicAuthConfig.getPassword())
                .build();
    }

    /**
     * The bearer-token entity takes only its token from the parsed BearerTokenConfig.
     */
    private AuthorizationConfiguration createBearerTokenConfiguration(AuthorizationConfigurationDto authorizationDto) {
        BearerTokenConfig bearerTokenConfig = gson.fromJson(authorizationDto.getAuthorizationConfig(), BearerTokenConfig.class);
        return BearerTokenConfiguration.builder()
                .id(authorizationDto.getId())
                .name(authorizationDto.getName())
                .description(authorizationDto.getDescription())
                .token(bearerTokenConfig.getToken())
                .build();
    }

    /**
     * Copies the five cookie settings, content type, header, HTTP method, parameters and URL, from
     * CookieConfig into the entity.
     */
    private AuthorizationConfiguration createCookieConfiguration(AuthorizationConfigurationDto authorizationDto) {
        CookieConfig cookieConfig = gson.fromJson(authorizationDto.getAuthorizationConfig(), CookieConfig.class);
        return CookieConfiguration.builder()
                .id(authorizationDto.getId())
                .name(authorizationDto.getName())
                .description(authorizationDto.getDescription())
                .contentType(cookieConfig.getContentType())
                .header(cookieConfig.getHeader())
                .httpMethod(cookieConfig.getHttpMethod())
                .parameters(cookieConfig.getParameters())
                .url(cookieConfig.getUrl())
                .build();
    }

    /**
     * Copies eleven OAuth settings from OAuthConfig; the builder calls run alphabetically, so
     * their order carries no meaning.
     */
    private AuthorizationConfiguration createOAuthConfiguration(AuthorizationConfigurationDto authorizationDto) {
        OAuthConfig oauthConfig = gson.fromJson(authorizationDto.getAuthorizationConfig(), OAuthConfig.class);
        return OAuthConfiguration.builder()
                .id(authorizationDto.getId())
                .name(authorizationDto.getName())
                .description(authorizationDto.getDescription())
                .accessTokenUrl(oauthConfig.getAccessTokenUrl())
                .addTo(oauthConfig.getAddTo())
                .clientAuthentication(oauthConfig.getClientAuthentication())
                .clientId(oauthConfig.getClientId())
                .clientSecret(oauthConfig.getClientSecret())
                .grantType(oauthConfig.getGrantType())
                .password(oauthConfig.getPassword())
                .resource(oauthConfig.getResource())
                .scope(oauthConfig.getScope())
                .token(oauthConfig.getToken())
                .username(oauthConfig.getUsername())
                .build();
    }

}
