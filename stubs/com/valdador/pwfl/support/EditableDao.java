// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.support;

import com.valdador.pwfl.search.Pagination;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Data access for entities of type T keyed by ID.
 */
public interface EditableDao<T, ID extends Serializable> {

    long count(DetachedCriteria criteria);

    List<T> find(DetachedCriteria criteria, Pagination pagination);
}
