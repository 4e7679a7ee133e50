// Stand-in for the workflow platform, which can't be had here: how it registers and reads data sources.
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.datasource.annotation.DataSourceScript;
import com.valdador.pwfl.translation.Translators;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Registers every @DataSource bean at start, once all beans exist, and makes configured instances
 * of them.
 */
@Component
public class DataSourceRegistry implements SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(DataSourceRegistry.class);

    @Autowired
    private ApplicationContext context;

    private final Map<String, DataSourceDefinitionBuilder> definitions = new HashMap<>();
    private final Map<String, Object> components = new HashMap<>();

    @Override
    public void afterSingletonsInstantiated() {
        context.getBeansWithAnnotation(DataSource.class).values().forEach(this::register);
    }

    private void register(Object component) {
        Class<?> type = component.getClass();
        String script = type.getAnnotation(DataSourceScript.class).value();
        if (type.getClassLoader().getResource(script) == null) {
            throw new IllegalStateException("The form script " + script + " of " + type.getName() + " is not on the classpath");
        }
        DataSourceDefinitionBuilder definition = new DataSourceDefinitionBuilder();
        ReflectionUtils.invokeMethod(annotatedMethod(type), component, definition);
        definitions.put(definition.getId(), definition);
        components.put(definition.getId(), component);
        log.info("Registered data source {}: {} in category {}", definition.getId(),
                Translators.get(type).getMessage(definition.getName()), definition.getCategory().getName());
    }

    private static Method annotatedMethod(Class<?> type) {
        return Arrays.stream(type.getMethods())
                .filter(method -> method.isAnnotationPresent(Define.class))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(type.getName() + " has no @Define method"));
    }

    public DataSourceDefinitionBuilder getDefinition(String id) {
        return definitions.get(id);
    }

    /**
     * Makes the Parameters from a saved configuration and hands them to the component's method
     * that takes Parameters and returns a DataSourceInstance.
     */
    public DataSourceInstance instance(String id, Map<String, ?> saved) {
        DataSourceDefinitionBuilder definition = definitions.get(id);
        if (definition == null) {
            throw new IllegalArgumentException("No data source is registered as " + id);
        }
        Parameters parameters = definition.parameters(saved);
        Object component = components.get(id);
        Method factory = Arrays.stream(component.getClass().getMethods())
                .filter(method -> DataSourceInstance.class.equals(method.getReturnType())
                        && Arrays.equals(method.getParameterTypes(), new Class<?>[]{Parameters.class}))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(id + " has no method that makes instances"));
        return (DataSourceInstance) ReflectionUtils.invokeMethod(factory, component, parameters);
    }
}
