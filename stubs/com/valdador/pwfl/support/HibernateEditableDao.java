// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.support;

import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs criteria in the current session, so callers need a transaction.
 */
public abstract class HibernateEditableDao<T, ID extends Serializable> implements EditableDao<T, ID> {

    @Autowired
    private SessionFactory sessionFactory;

    @Override
    public long count(DetachedCriteria criteria) {
        criteria.setProjection(Projections.rowCount());
        try {
            return ((Number) criteria.getExecutableCriteria(sessionFactory.getCurrentSession()).uniqueResult()).longValue();
        } finally {
            // The same criteria is listed afterwards, which needs the entities back, not the count.
            criteria.setProjection(null);
            criteria.setResultTransformer(Criteria.ROOT_ENTITY);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> find(DetachedCriteria criteria, Pagination pagination) {
        Criteria executable = criteria.getExecutableCriteria(sessionFactory.getCurrentSession())
                .setFirstResult(pagination.getStart())
                .setMaxResults(pagination.getLimit());
        Sorter sorter = pagination.getSorter();
        if (sorter != null) {
            executable.addOrder(sorter.getDirection() == SortDirection.DESC
                    ? Order.desc(sorter.getProperty()) : Order.asc(sorter.getProperty()));
        }
        return executable.list();
    }
}
