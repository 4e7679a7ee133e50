// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.translation;

/**
 * Finds the translator of the plug-in that a class belongs to.
 */
public final class Translators {

    private Translators() {
    }

    public static Translator get(Class<?> type) {
        return new Translator(Translator.BUNDLE);
    }
}
