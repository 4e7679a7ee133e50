/*
 * Gives message lookups through the Translator registered under this plugin's name in
 * TranslatorRegistry. Both getMessage overloads call ensureTranslator first, which fetches the
 * translator on first use and keeps it in a field for later calls, so the registry is asked again
 * only while that field is still null.
 */
package com.valdador.plugin.datasource.rest.util.translator;

import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.TranslatorRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TranslatorWrapper 
{
    private TranslatorRegistry registry;
    private Translator translator;

    @Autowired
    public TranslatorWrapper(TranslatorRegistry registry) 
    {
        this.registry = registry;
    }
    
    public String getMessage(String key) 
    {
        this.ensureTranslator();
        return this.translator.getMessage(key);
    }

    public String getMessage(String key, Object... args)
    {
        this.ensureTranslator();
        return this.translator.getMessage(key, args);
    }

    private void ensureTranslator() 
    {
        if (this.translator == null) 
        {
            this.translator = this.registry.get("com.valdador.plugin-rest-datasources");
        }
    }
}
