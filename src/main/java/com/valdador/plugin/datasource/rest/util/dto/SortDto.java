package com.valdador.plugin.datasource.rest.util.dto;

import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

/**
 * Bound from the request parameters sort (the property) and dir.
 */
public class SortDto {

    private String sort;
    /**
     * ASC unless dir is bound.
     */
    private SortDirection dir = SortDirection.ASC;

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setDir(SortDirection dir) {
        this.dir = dir;
    }

    /**
     * Null without a sort property, so the results keep their stored order.
     */
    public Sorter getSorter() {
        return sort == null ? null : new Sorter(sort, dir);
    }
}
