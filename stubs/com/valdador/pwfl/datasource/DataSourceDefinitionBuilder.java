// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.core.type.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what a data source's @Define method declares, and turns a saved configuration into the
 * Parameters its instances are made from.
 */
public class DataSourceDefinitionBuilder {

    private String id;
    private String name;
    private String description;
    private Category category;
    private DataSourceOperation[] operations;
    private final List<ParameterBuilder> parameters = new ArrayList<>();

    public DataSourceDefinitionBuilder id(String id) {
        this.id = id;
        return this;
    }

    public DataSourceDefinitionBuilder name(String name) {
        this.name = name;
        return this;
    }

    public DataSourceDefinitionBuilder description(String description) {
        this.description = description;
        return this;
    }

    public DataSourceDefinitionBuilder category(Category category) {
        this.category = category;
        return this;
    }

    public DataSourceDefinitionBuilder operations(DataSourceOperation... operations) {
        this.operations = operations;
        return this;
    }

    public ParameterBuilder parameter() {
        return new ParameterBuilder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Fills in defaults and converts each saved value to its parameter's type; values under ids
     * the definition does not declare are dropped.
     *
     * @throws IllegalArgumentException naming the first required parameter that has no value
     */
    public Parameters parameters(Map<String, ?> saved) {
        Map<String, Object> values = new HashMap<>();
        for (ParameterBuilder parameter : parameters) {
            Object value = saved.get(parameter.id);
            if (value == null) {
                value = parameter.defaultValue;
            }
            if (value != null) {
                values.put(parameter.id, parameter.type.convert(value));
            } else if (!parameter.optional) {
                throw new IllegalArgumentException("Missing required parameter: " + parameter.id);
            }
        }
        return new Parameters(values);
    }

    /**
     * One parameter of the definition; create() adds it and returns to the definition.
     */
    public class ParameterBuilder {

        private String id;
        private String name;
        private String description;
        private Types type;
        private boolean optional;
        private Object defaultValue;

        public ParameterBuilder id(String id) {
            this.id = id;
            return this;
        }

        public ParameterBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ParameterBuilder description(String description) {
            this.description = description;
            return this;
        }

        public ParameterBuilder type(Types type) {
            this.type = type;
            return this;
        }

        public ParameterBuilder optional() {
            this.optional = true;
            return this;
        }

        public ParameterBuilder defaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public DataSourceDefinitionBuilder create() {
            parameters.add(this);
            return DataSourceDefinitionBuilder.this;
        }
    }
}
