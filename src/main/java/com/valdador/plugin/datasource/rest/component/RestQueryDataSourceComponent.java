/*
 * Declares a read-only REST query data source to the data-source framework and creates its runtime
 * instances. definition() gives a builder the source's id, message keys, category, the single READ
 * operation and its parameter list. datasource() then turns a set of parameter values into a
 * RestQueryDataSource. The injected AuthorizationService is not used in this class; it is only
 * handed to each new instance, so it must be injected before datasource() is called.
 */
package com.valdador.plugin.datasource.rest.component;

import com.valdador.plugin.datasource.rest.component.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.rest.component.enums.Categories;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.datasource.annotation.DataSourceScript;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Marks the class as a data-source component and ties it to the script resource at
 * scripts/rest-query-form.js; if that file is moved or renamed, this path must change with it.
 */
@DataSource
@DataSourceScript("scripts/rest-query-form.js")
public class RestQueryDataSourceComponent {

    /**
     * Filled by Spring field injection. If the class is built without Spring, the field stays null
     * and that null is passed into every RestQueryDataSource.
     */
    @Autowired
    private AuthorizationService authorizationService;

    /**
     * Each parameter() ... create() pair adds one parameter, and parameters are declared in the
     * order written here. The name and description values are message keys, not display text.
     * Eight parameters have neither optional() nor defaultValue(): httpMethod, url,
     * queryParametersId, queryParametersName, queryParametersType, queryResultColumnsId,
     * queryResultColumnsName and queryResultColumnsPath. Each of the others is optional or has a
     * default: "json" for both content types, ";" for splitCharacter and 60 for connectionTimeout.
     */
    @Define
    public void definition(DataSourceDefinitionBuilder builder) {
        // The whole declaration is one chained expression, ended by the lone semicolon.
        // connectionTimeout is the only non-string parameter (INTEGER) and the only one registered
        // without a description key. Header keys and values, query-parameter fields and
        // result-column fields are each declared as separate STRING_ARRAY parameters, not as one
        // structured value.
        builder
                .id("restQueryDatasource")
                .name("restDatasource.name")
                .description("restDatasource.desc")
                .category(Categories.REST)
                .operations(DataSourceOperation.READ)
                .parameter()
                    .id("authorization")
                    .name("restDatasource.parameter.authorization.name")
                    .description("restDatasource.parameter.authorization.desc")
                    .type(Types.STRING)
                    .optional()
                .create()
                .parameter()
                    .id("customHeadersKeys")
                    .name("restDatasource.parameter.customHeadersKeys.name")
                    .description("restDatasource.parameter.customHeadersKeys.desc")
                    .type(Types.STRING_ARRAY)
                    .optional()
                .create()
                .parameter()
                    .id("customHeadersValues")
                    .name("restDatasource.parameter.customHeadersValues.name")
                    .description("restDatasource.parameter.customHeadersValues.desc")
                    .type(Types.STRING_ARRAY)
                    .optional()
                .create()
                .parameter()
                    .id("httpMethod")
                    .name("restDatasource.parameter.httpMethod.name")
                    .description("restDatasource.parameter.httpMethod.desc")
                    .type(Types.STRING)
                .create()
                .parameter()
                    .id("contentType")
                    .name("restDatasource.parameter.contentType.name")
                    .description("restDatasource.parameter.contentType.desc")
                    .type(Types.STRING)
                    .defaultValue("json")
                .create()
                .parameter()
                    .id("responseContentType")
                    .name("restDatasource.parameter.responseContentType.name")
                    .description("restDatasource.parameter.responseContentType.desc")
                    .type(Types.STRING)
                    .defaultValue("json")
                .create()
                .parameter()
                    .id("schema")
                    .name("restDatasource.parameter.schema.name")
                    .description("restDatasource.parameter.schema.desc")
                    .type(Types.STRING)
                    .optional()
                .create()
                .parameter()
                    .id("url")
                    .name("restDatasource.parameter.url.name")
                    .description("restDatasource.parameter.url.desc")
                    .type(Types.STRING)
                .create()
                //PARAMETERS
                .parameter()
                    .id("queryParametersId")
                    .name("restDatasource.parameter.queryParametersId.name")
                    .description("restDatasource.parameter.queryParametersId.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryParametersName")
                    .name("restDatasource.parameter.queryParametersName.name")
                    .description("restDatasource.parameter.queryParametersName.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryParametersType")
                    .name("restDatasource.parameter.queryParametersType.name")
                    .description("restDatasource.parameter.queryParametersType.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryParametersArrayElement")
                    .name("restDatasource.parameter.queryParametersArrayElement.name")
                    .description("restDatasource.parameter.queryParametersArrayElement.desc")
                    .type(Types.STRING_ARRAY)
                    .optional()
                .create()
                //RESULT COLUMNS
                .parameter()
                    .id("queryResultColumnsId")
                    .name("restDatasource.parameter.queryResultColumnsId.name")
                    .description("restDatasource.parameter.queryResultColumnsId.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryResultColumnsName")
                    .name("restDatasource.parameter.queryResultColumnsName.name")
                    .description("restDatasource.parameter.queryResultColumnsName.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryResultColumnsPath")
                    .name("restDatasource.parameter.queryResultColumnsPath.name")
                    .description("restDatasource.parameter.queryResultColumnsPath.desc")
                    .type(Types.STRING_ARRAY)
                .create()
                .parameter()
                    .id("queryResultColumnsType")
                    .name("restDatasource.parameter.queryResultColumnsType.name")
                    .description("restDatasource.parameter.queryResultColumnsType.desc")
                    .type(Types.STRING_ARRAY)
                    .optional()
                .create()
                .parameter()
                    .id("queryResultColumnsChildNodeName")
                    .name("restDatasource.parameter.queryResultColumnsChildNodeName.name")
                    .description("restDatasource.parameter.queryResultColumnsChildNodeName.desc")
                    .type(Types.STRING_ARRAY)
                    .optional()
                .create()
                .parameter()
                    .id("splitCharacter")
                    .name("restDatasource.parameter.splitCharacter.name")
                    .description("restDatasource.parameter.splitCharacter.desc")
                    .type(Types.STRING)
                    .defaultValue(";")
                .create()
                .parameter()
                    .id("connectionTimeout")
                    .name("restDatasource.parameter.connectionTimeout.name")
                    .type(Types.INTEGER)
                    .defaultValue(60)
                .create()
                ;
    }

    /**
     * Builds a new RestQueryDataSource on every call from the given parameter values and the
     * shared AuthorizationService. Nothing is cached here, so two calls never return the same
     * instance.
     */
    public DataSourceInstance datasource(Parameters parameters) {
        return new RestQueryDataSource(authorizationService, parameters);
    }
}
