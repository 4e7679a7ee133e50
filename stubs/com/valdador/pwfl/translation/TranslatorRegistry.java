// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.translation;

/**
 * Hands out the translator of a plug-in by its name.
 */
public class TranslatorRegistry {

    public Translator get(String name) {
        return new Translator(Translator.BUNDLE);
    }
}
