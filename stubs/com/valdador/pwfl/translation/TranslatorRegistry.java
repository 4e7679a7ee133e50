// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.translation;

import org.springframework.stereotype.Component;

/**
 * Hands out the translator of a plug-in by its name.
 */
@Component
public class TranslatorRegistry {

    public Translator get(String name) {
        return new Translator(Translator.BUNDLE);
    }
}
