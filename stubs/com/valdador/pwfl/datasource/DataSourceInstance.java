// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.util.Map;

/**
 * A configured data source, read by the platform through this one call.
 */
public interface DataSourceInstance {

    /**
     * @param values the query parameters' values by their ids
     * @param filters a text per result column id that the column's value must contain
     * @param pagination the page and the order wanted
     */
    CountedResult<Map<String, Object>> read(Map<String, String> values, Map<String, String> filters, Pagination pagination);
}
