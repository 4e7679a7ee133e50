// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.translation;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of one plug-in's bundle; a key the bundle lacks comes back as itself.
 */
public class Translator {

    /**
     * The bundle the plug-in ships in src/main/resources; this stand-in hosts that one plug-in.
     */
    static final String BUNDLE = "messages";

    private final String bundleName;

    Translator(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getMessage(String key) {
        try {
            return ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getMessage(String key, Object... args) {
        return MessageFormat.format(getMessage(key), args);
    }
}
