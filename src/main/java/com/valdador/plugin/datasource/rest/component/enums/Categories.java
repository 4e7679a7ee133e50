/*
 * Supplies the single REST component category, whose display name is resolved from a translation
 * key.
 */
package com.valdador.plugin.datasource.rest.component.enums;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translators;

public enum Categories implements Category {
    REST("categories.rest");

    private final String name;

    Categories(String name) {
        this.name = name;
    }
    @Override
    public String getName() {
        // The stored key is looked up through the translator registered for this enum.
        LocalizedString text = new LocalizedString(name, Translators.get(Categories.class));
        return text.getOptional();
    }

}
