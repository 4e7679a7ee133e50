// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.search;

/**
 * Which page of results is wanted, and in which order; a null sorter keeps the source's order.
 */
public class Pagination {

    public static final int DEFAULT_LIMIT = 25;

    private final Sorter sorter;
    private final int start;
    private final int limit;

    private Pagination(Sorter sorter, int start, int limit) {
        this.sorter = sorter;
        this.start = start;
        this.limit = limit;
    }

    public static Pagination create(Sorter sorter, Integer start, Integer limit) {
        return new Pagination(sorter, start == null ? 0 : start, limit == null ? DEFAULT_LIMIT : limit);
    }

    public Sorter getSorter() {
        return sorter;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }
}
