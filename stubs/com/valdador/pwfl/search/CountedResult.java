// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.search;

import java.util.List;

/**
 * One page of results with the number of all results that matched.
 */
public class CountedResult<T> {

    private final long total;
    private final List<T> data;

    public CountedResult(long total, List<T> data) {
        this.total = total;
        this.data = data;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getData() {
        return data;
    }
}
