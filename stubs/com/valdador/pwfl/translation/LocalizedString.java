// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.translation;

/**
 * A message key that is translated when it is shown.
 */
public class LocalizedString {

    private final String key;
    private final Translator translator;

    public LocalizedString(String key, Translator translator) {
        this.key = key;
        this.translator = translator;
    }

    /**
     * The translation, or the key where the bundle has none.
     */
    public String getOptional() {
        return translator.getMessage(key);
    }
}
