// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.support.EditableDao;

import java.io.Serializable;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Base of services that page through their DAO's entities; subclasses set the DAO.
 */
public abstract class BaseFinderImpl<T, ID extends Serializable, DAO extends EditableDao<T, ID>> {

    protected DAO dao;

    protected CountedResult<T> getCountedResult(DetachedCriteria criteria, Pagination pagination) {
        long total = dao.count(criteria);
        return new CountedResult<>(total, dao.find(criteria, pagination));
    }
}
