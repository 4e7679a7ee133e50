/*
 * Returns a value as text: a non-list object via toString, a list element by index.
 */
package com.valdador.plugin.datasource.rest.util.extractor;

import java.util.List;
import java.util.Optional;

public class ObjectExtractor {

    public static String extract(Object obj, int index) {
        if (!(obj instanceof List)) {
            return obj.toString();
        }

        try {
            // With List.of("a","b"), index 1 gives "b"; a null element or index 5 gives "".
            Optional<?> value = Optional.ofNullable(((List<?>) obj).get(index));
            return value.isPresent() ? value.get().toString() : "";
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }
}
