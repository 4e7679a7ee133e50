// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.component;

/**
 * A group under which the platform lists data sources.
 */
public interface Category {

    String getName();
}
