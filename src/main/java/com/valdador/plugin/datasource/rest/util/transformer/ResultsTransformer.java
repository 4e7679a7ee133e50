/*
 * Filters, sorts and pages result rows, each a map from property name to value; filtering and
 * sorting change the passed list in place, while paging returns a subList view of it.
 */
package com.valdador.plugin.datasource.rest.util.transformer;

import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ResultsTransformer 
{
    public static void applyFilters(List<Map<String, Object>> results, Map<String, String> filters)
    {
        // Filters apply one after another, so they combine as AND: a row survives only if its
        // String value under the key contains the filter text ignoring case, e.g. "ab" keeps
        // "Cabin".
        filters.entrySet().forEach((entry) ->
        {
            results.removeIf((map) -> !((String)map.get(entry.getKey())).toUpperCase().contains(entry.getValue().toUpperCase()));
        });
    }

    public static void applySort(List<Map<String, Object>> results, Sorter sorter)
    {
        // Sorts ascending by upper-cased String value; DESC then reverses the whole list.
        results.sort(Comparator.comparing((map) -> ((String) map.get(sorter.getProperty())).toUpperCase()));
        if(sorter.getDirection() == SortDirection.DESC)
            Collections.reverse(results);
    }
    
    public static List<Map<String, Object>> applyPagination(List<Map<String, Object>> results, Pagination pagination)
    {
        // Start 10 and limit 20 over 25 rows gives rows 10 to 24; start must not exceed the list
        // size.
        return results.subList(pagination.getStart(), 
            Math.min(pagination.getStart() + pagination.getLimit(), results.size()));
    }
}
