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
import java.util.function.Predicate;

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

    /**
     * A registered definition with the component that declared it.
     */
    private record Registered(DataSourceDefinitionBuilder definition, Object component) {
    }

    private final Map<String, Registered> registered = new HashMap<>();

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
        ReflectionUtils.invokeMethod(method(type, candidate -> candidate.isAnnotationPresent(Define.class), "@Define method"),
                component, definition);
        registered.put(definition.getId(), new Registered(definition, component));
        log.info("Registered data source {}: {} in category {}", definition.getId(),
                Translators.get(type).getMessage(definition.getName()), definition.getCategory().getName());
    }

    private static Method method(Class<?> type, Predicate<Method> wanted, String description) {
        return Arrays.stream(type.getMethods())
                .filter(wanted)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(type.getName() + " has no " + description));
    }

    public DataSourceDefinitionBuilder getDefinition(String id) {
        Registered source = registered.get(id);
        return source == null ? null : source.definition();
    }

    /**
     * Makes the Parameters from a saved configuration and hands them to the component's method
     * that takes Parameters and returns a DataSourceInstance.
     */
    public DataSourceInstance instance(String id, Map<String, ?> saved) {
        Registered source = registered.get(id);
        if (source == null) {
            throw new IllegalArgumentException("No data source is registered as " + id);
        }
        Parameters parameters = source.definition().parameters(saved);
        Method factory = method(source.component().getClass(),
                candidate -> DataSourceInstance.class.equals(candidate.getReturnType())
                        && Arrays.equals(candidate.getParameterTypes(), new Class<?>[]{Parameters.class}),
                "method that makes instances");
        return (DataSourceInstance) ReflectionUtils.invokeMethod(factory, source.component(), parameters);
    }
}
