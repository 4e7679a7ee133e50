// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.datasource;

public enum DataSourceOperation {
    READ
}
